// Stand-in for the Bukkit API's org.bukkit.plugin.messaging.Messenger: a client's message reaches the
// listener of its registered incoming channel (others are dropped); a plugin sends only on its
// registered outgoing channels.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();
    private final Set<String> outgoing = new HashSet<>();

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) { incoming.put(channel, listener); }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(channel); }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.contains(channel); }

    /** Host side: a message from the player's client arrives. */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        PluginMessageListener listener = incoming.get(channel);
        if (listener != null) listener.onPluginMessageReceived(channel, source, message);
    }
}
