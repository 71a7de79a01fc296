// Stand-in for Minecraft's DataComponents: the item components the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data", CustomData.STREAM_CODEC);
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("container", ItemContainerContents.STREAM_CODEC);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments", ItemEnchantments.STREAM_CODEC);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("potion_contents", PotionContents.STREAM_CODEC);
    /**
     * The name travels as its plain string and returns as a literal, so styles and translations
     * are lost, unlike Minecraft, which sends the whole component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name",
            ByteBufCodecs.STRING_UTF8.map(Component::literal, Component::getString));
    public static final DataComponentType<Identifier> TOOLTIP_STYLE = new DataComponentType<>("tooltip_style",
            ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString));

    private DataComponents() {}
}
