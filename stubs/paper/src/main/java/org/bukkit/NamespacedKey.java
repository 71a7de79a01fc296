// Stand-in for the Bukkit API's org.bukkit.NamespacedKey: a plugin's key takes the plugin's name,
// lower-cased, as its namespace.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }
}
