// Stand-in for Minecraft's ByteBufCodecs: INT is 4 bytes big-endian, BOOL one byte, VAR_INT 7 bits a byte, STRING_UTF8 a VarInt length and UTF-8 bytes, list() a VarInt count and the elements.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) { return buf.readInt(); }

        @Override
        public void encode(ByteBuf buf, Integer value) { buf.writeInt(value); }
    };

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }

        @Override
        public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                byte b = buf.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
                if (shift >= 28) throw new IllegalArgumentException("VarInt too big");
            }
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    /**
     * Neither direction checks a length limit, unlike Minecraft's STRING_UTF8, which rejects
     * strings longer than 32767 characters on both encode and decode.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buf) {
            byte[] bytes = new byte[VAR_INT.decode(buf)];
            buf.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {}

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buf) {
                int size = VAR_INT.decode(buf);
                List<V> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(element.decode(buf));
                return list;
            }

            @Override
            public void encode(B buf, List<V> list) {
                VAR_INT.encode(buf, list.size());
                for (V v : list) element.encode(buf, v);
            }
        };
    }
}
