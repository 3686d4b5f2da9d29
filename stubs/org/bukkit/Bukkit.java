// Stand-in for the Bukkit server API, which no registry here serves: its console is standard output.
package org.bukkit;

public final class Bukkit {

	public static void broadcastMessage(String message){
		System.out.println(message);
	}
	public static void shutdown(){
		System.out.println("Stopping the server");
	}
}
