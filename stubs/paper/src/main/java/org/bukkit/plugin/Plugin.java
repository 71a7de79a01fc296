// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin: a plugin's name (from plugin.yml) and its server.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    Server getServer();
}
