// Stand-in for Minecraft's DataComponentMap: the component values of one stack.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Mutable here through set and remove; Minecraft's DataComponentMap is read-only.
 */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }

    public <T> void set(DataComponentType<T> type, T value) { values.put(type, value); }

    public void remove(DataComponentType<?> type) { values.remove(type); }

    public Set<DataComponentType<?>> keySet() { return values.keySet(); }

    public DataComponentMap copy() {
        DataComponentMap copy = new DataComponentMap();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof DataComponentMap m && m.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
