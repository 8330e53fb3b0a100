// Stands in for the Bukkit API, which no registry here serves: the server's console as a sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
