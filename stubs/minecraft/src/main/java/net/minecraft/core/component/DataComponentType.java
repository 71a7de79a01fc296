// Stand-in for Minecraft's DataComponentType: a named item component with its codec.
package net.minecraft.core.component;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Types are looked up by name in a static map that the constructor fills, not through Minecraft's
 * registry.
 */
public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new HashMap<>();

    private final String name;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> codec;

    DataComponentType(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        this.name = name;
        this.codec = codec;
        BY_NAME.put(name, this);
    }

    public String name() { return name; }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> codec() { return codec; }

    public static DataComponentType<?> byName(String name) { return BY_NAME.get(name); }

    @Override
    public String toString() { return name; }
}
