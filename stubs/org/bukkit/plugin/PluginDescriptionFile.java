// Stand-in for the Bukkit server API, which no registry here serves: a plugin's name, version and main class.
package org.bukkit.plugin;

public final class PluginDescriptionFile {

	private String version;
	public PluginDescriptionFile(String name, String version, String main){
		this.version = version;
	}
	public String getVersion(){
		return version;
	}
}
