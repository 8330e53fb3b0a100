// Stands in for the Bukkit API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.command;

public interface CommandSender {

	public void sendMessage(String message);

	public String getName();

	/** Declared by Permissible in the real API, which CommandSender extends. */
	public boolean hasPermission(String name);
}
