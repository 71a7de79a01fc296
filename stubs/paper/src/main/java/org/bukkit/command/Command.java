// Stand-in for the Bukkit API's org.bukkit.command.Command and PluginCommand: a plugin.yml command
// that runs its plugin's onCommand; a false return shows the usage, <command> replaced by the label.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
    private final String name, usage;
    private final JavaPlugin owner;

    public Command(String name, String usage, JavaPlugin owner) { this.name = name; this.usage = usage; this.owner = owner; }

    public String getName() { return name; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (owner.onCommand(sender, this, label, args)) return true;
        for (String line : usage.replace("<command>", label).split("\n")) if (!line.isEmpty()) sender.sendMessage(line);
        return false;
    }
}
