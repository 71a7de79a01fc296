// Stand-in for Minecraft's Blocks: the few blocks the tests and the example place.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new AirBlock();
    public static final Block STONE = new Block("stone");
    public static final ChestBlock CHEST = new ChestBlock();
    public static final Block ENDER_CHEST = new EnderChestBlock();
    public static final Block SHULKER_BOX = new ShulkerBoxBlock();

    private Blocks() {}
}
