// Stand-in for Minecraft's PotionContents component: the potion id.
package net.minecraft.world.item.alchemy;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record PotionContents(String potion) {
    public static final StreamCodec<ByteBuf, PotionContents> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(PotionContents::new, PotionContents::potion);
}
