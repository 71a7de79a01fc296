// Stand-in for the Bukkit API's org.bukkit.plugin.java.JavaPlugin: the base of a plugin's main class;
// JavaPluginLoader gives it its name and server.
package org.bukkit.plugin.java;

import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    String name;
    Server server;

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public String getName() { return name; }

    @Override
    public Server getServer() { return server; }

    public Logger getLogger() { return Logger.getLogger(name); }
}
