// Stand-in for the Bukkit API's org.bukkit.command.CommandSender: whoever runs a command and gets its
// messages (a player, or the console as a lambda).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
