// Stand-in for Minecraft's ItemEnchantments component: enchantment ids and levels.
package net.minecraft.world.item.enchantment;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keys levels by plain id strings, where Minecraft keys them by registry enchantment entries;
 * decoding builds a TreeMap, so ids come back sorted.
 */
public record ItemEnchantments(Map<String, Integer> levels) {
    public static final StreamCodec<ByteBuf, ItemEnchantments> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemEnchantments decode(ByteBuf buf) {
            Map<String, Integer> levels = new TreeMap<>();
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            for (int i = 0; i < size; i++) levels.put(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.VAR_INT.decode(buf));
            return new ItemEnchantments(levels);
        }

        @Override
        public void encode(ByteBuf buf, ItemEnchantments value) {
            ByteBufCodecs.VAR_INT.encode(buf, value.levels.size());
            value.levels.forEach((id, level) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, id);
                ByteBufCodecs.VAR_INT.encode(buf, level);
            });
        }
    };
}
