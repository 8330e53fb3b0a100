// Stands in for the Bukkit API, which no registry here serves: only the members the plug-in calls.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public interface Server {

	/** Runs a command line, without its leading slash, as the given sender. */
	public boolean dispatchCommand(CommandSender sender, String commandLine);

	public ConsoleCommandSender getConsoleSender();

	public Logger getLogger();
}
