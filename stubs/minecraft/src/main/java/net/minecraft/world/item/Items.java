// Stand-in for Minecraft's Items: the few items the tests and the example use.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = new Item("air", 64);
    public static final Item DIAMOND = new Item("diamond", 64);
    public static final Item COBBLESTONE = new Item("cobblestone", 64);
    public static final Item ENDER_PEARL = new Item("ender_pearl", 16);
    public static final Item DIAMOND_SWORD = new Item("diamond_sword", 1);
    public static final Item SHULKER_BOX = new BlockItem(Blocks.SHULKER_BOX, "shulker_box", 1);

    private Items() {}
}
