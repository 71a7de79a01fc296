// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataType: the one type the plugin
// stores.
package org.bukkit.persistence;

public final class PersistentDataType<T> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);

    final Class<T> type;

    private PersistentDataType(Class<T> type) { this.type = type; }
}
