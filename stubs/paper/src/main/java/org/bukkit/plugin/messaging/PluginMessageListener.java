// Stand-in for the Bukkit API's org.bukkit.plugin.messaging.PluginMessageListener: gets the bytes a
// client sent on a registered incoming channel.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
