// Stand-in for Minecraft's CustomData component: an immutable tag that hands out copies.
package net.minecraft.world.item.component;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The codec carries only boolean entries, each as a key and a boolean, unlike Minecraft, which
 * writes the whole tag as NBT.
 */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CustomData decode(ByteBuf buf) {
            CompoundTag tag = new CompoundTag();
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            for (int i = 0; i < size; i++) tag.putBoolean(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readBoolean());
            return new CustomData(tag);
        }

        @Override
        public void encode(ByteBuf buf, CustomData data) {
            ByteBufCodecs.VAR_INT.encode(buf, data.tag.entries().size());
            data.tag.entries().forEach((key, value) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, key);
                buf.writeBoolean(value);
            });
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    @Override
    public boolean equals(Object o) { return o instanceof CustomData d && d.tag.equals(tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }

    @Override
    public String toString() { return tag.toString(); }
}
