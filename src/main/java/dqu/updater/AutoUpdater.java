/*
 * Checks a remote plain-text version against the plugin's own version and, if the remote one is
 * newer, can download a replacement file, announce it and stop the server. The constructor stores
 * the settings and runs the whole check at once: start fetches the text with getText, compares the
 * two versions, and calls startDownload only when the remote version is higher and auto-download
 * is on.
 */
package dqu.updater;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class AutoUpdater {

	private Plugin plugin;
	private String urlVersionCheck;
	private String urlDownload;
	private String currentVersion;
	private String path;
	private String name;
	private String spigoturl;

	private boolean autoDownload;
	private boolean autoShutdown;
	private boolean broadcast;

	private String BroadCastMessage;
	private boolean debug;
	/**
	 * The check, and any download, run on the calling thread while the object is being built, so
	 * the network I/O happens during construction.
	 */
	public AutoUpdater(Plugin plugin, String UrlVersion, String UrlDownload, boolean AutoDownload, boolean AutoShutdown, boolean Broadcast, String path){
		this.plugin = plugin;
		this.urlVersionCheck = UrlVersion;
		this.urlDownload = UrlDownload;
		this.currentVersion = plugin.getDescription().getVersion();
		this.autoDownload = AutoDownload;
		this.autoShutdown = AutoShutdown;
		this.broadcast = Broadcast;
		this.path = path;
		this.debug = false;

		this.spigoturl = "https://www.spigotmc.org/resources/simpletpa.74834/";
		this.name = "SimpleTPA";
		this.BroadCastMessage = "§3["+name+"] §bRestarting server for update!";
		start();
	}
	private void start(){
		String v = null;
		int compare = 0;
		try {
			v = getText(urlVersionCheck);
			// Versions are compared part by part as integers, split at separator characters
			String[] ver = v.split("[-+.^:,]");
			String[] currentVer = currentVersion.split("[-+.^:,]");
			// The loop stops at the first part that differs, and a missing part counts as 0. For
			// example, current "1.2" against remote "1.10" gives compare(2, 10) = -1 at the second
			// part, so an update is found, while "1.2" against "1.2.0" stays 0.
			for (int i = 0; compare == 0 && i < Math.max(ver.length, currentVer.length); i++){
				compare = Integer.compare(i < currentVer.length ? Integer.parseInt(currentVer[i]) : 0, i < ver.length ? Integer.parseInt(ver[i]) : 0);
			}
		} catch (Exception e) {
			// Any failure ends the check without a download, including network errors and a part
			// that Integer.parseInt cannot read.
			plugin.getLogger().warning("Failed to get Version!");
			if(debug){
				plugin.getLogger().info("---------- Error ----------");
				e.printStackTrace();
				plugin.getLogger().info("---------- End ----------");
			}else{
				plugin.getLogger().info("Get it from "+spigoturl);		
			}
			return;
		}
		// A negative result means the local version is lower than the remote one.
		if (compare < 0){
			plugin.getLogger().info("New Update Is Avaliable...");
			if (autoDownload){
				startDownload();
			}else{
				plugin.getLogger().info("Get it from "+spigoturl);
			}
		}else{
			plugin.getLogger().info("No updates available");
		}
	}
	private boolean startDownload(){
		try {

			URL download = new URL(urlDownload);
			BufferedInputStream in = null;
			FileOutputStream fout = null;
			try {
				plugin.getLogger().info("Trying To Download Update...");
				in = new BufferedInputStream(download.openStream());
				// The file at path is created or overwritten and then filled in 1024-byte chunks
				// until read returns -1.
				fout = new FileOutputStream(path);
				final byte data[] = new byte[1024]; int count;
				while ((count = in.read(data, 0, 1024)) != -1) { fout.write(data, 0, count); }
			}catch(Exception e){
				plugin.getLogger().warning("Failed To Download!");
				if(debug){
					plugin.getLogger().info("---------- Error ----------");
					e.printStackTrace();
					plugin.getLogger().info("---------- End ----------");
				}else{
					plugin.getLogger().info("Get it from "+spigoturl);		
				}
				return false;
			}finally{
				// If close throws an IOException, it goes to the outer catch and is also reported
				// as a failed download.
				if (in != null) in.close();
				if (fout != null) fout.close();
			}
			plugin.getLogger().info("Succesfully Downloaded Updated Version!");
			if (broadcast){
				Bukkit.broadcastMessage(BroadCastMessage);
			}
			// Shutdown comes after the broadcast, so players get the message first.
			if (autoShutdown){
				Bukkit.shutdown();
			}
		}catch(IOException e2){
			plugin.getLogger().info("Failed To Download!");
			if(debug){
				plugin.getLogger().info("---------- Error ----------");
				e2.printStackTrace();
				plugin.getLogger().info("---------- End ----------");
			}else{
				plugin.getLogger().info("Get it from "+spigoturl);		
			}
			return false;
		}
		return true;
	}
	private String getText(String url) throws Exception {
		URL website = new URL(url);
		URLConnection connection = website.openConnection();
		connection.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		StringBuilder response = new StringBuilder();
		String inputLine;
		try {
			while ((inputLine = in.readLine()) != null)response.append(inputLine);
		}finally{
			in.close();
		}
		return response.toString();
	}
}
