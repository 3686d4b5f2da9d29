// Stand-in for the Bukkit server API, which no registry here serves: the plugin hands itself in.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

	PluginDescriptionFile getDescription();
	Logger getLogger();
}
