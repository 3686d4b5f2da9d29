// Example: plays a plugin that creates AutoUpdater at start-up. Args: VERSION VERSION_URL DOWNLOAD_URL JAR_PATH
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import dqu.updater.AutoUpdater;

public class Example {

	public static void main(String[] args){
		new AutoUpdater(new Plugin(){
			public PluginDescriptionFile getDescription(){ return new PluginDescriptionFile("Example", args[0], "Example"); }
			public Logger getLogger(){ return Logger.getLogger("Example"); }
		}, args[1], args[2], true, true, true, args[3]);
	}
}
