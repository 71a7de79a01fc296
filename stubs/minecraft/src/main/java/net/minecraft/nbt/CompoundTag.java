// Stand-in for Minecraft's CompoundTag: named boolean values.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public final class CompoundTag {
    /**
     * Holds booleans only, unlike Minecraft's CompoundTag, which stores any tag type.
     */
    private final Map<String, Boolean> values = new TreeMap<>();

    public Optional<Boolean> getBoolean(String key) { return Optional.ofNullable(values.get(key)); }

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public void remove(String key) { values.remove(key); }

    public boolean isEmpty() { return values.isEmpty(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    public Map<String, Boolean> entries() { return values; }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
