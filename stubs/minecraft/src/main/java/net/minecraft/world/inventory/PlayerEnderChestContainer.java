// Stand-in for Minecraft's PlayerEnderChestContainer: a player's 27-slot ender inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() { super(27); }
}
