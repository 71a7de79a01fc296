// Stand-in for Minecraft's Player: inventory, ender inventory, menus, reach (eyes 1.62 above the feet; blocks 4.5, entities 3.0, plus slack) and the chat lines shown to the player.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

public abstract class Player extends Entity {
    private final Inventory inventory;
    private final PlayerEnderChestContainer enderChestInventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public final List<Component> messages = new ArrayList<>();
    public int swings;

    protected Player(Level level) {
        this(level, new Inventory(), new PlayerEnderChestContainer());
    }

    protected Player(Level level, Inventory inventory, PlayerEnderChestContainer enderChestInventory) {
        super(level, 0.6f, 1.8f);
        this.inventory = inventory;
        this.enderChestInventory = enderChestInventory;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    /**
     * Fixed at standing height, while Minecraft's lowers it with pose, such as crouching.
     */
    @Override
    protected double getEyeHeight() { return 1.62; }

    public Inventory getInventory() { return inventory; }

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(40);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public boolean canInteractWithBlock(BlockPos pos, double slack) {
        // Ranges are fixed here, while Minecraft reads them from the player's interaction-range
        // attributes, so changed ranges go unseen.
        double range = 4.5 + slack;
        return new AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    public boolean canInteractWithEntity(Entity entity, double slack) {
        double range = 3.0 + slack;
        return entity.getBoundingBox().distanceToSqr(getEyePosition()) < range * range;
    }

    // Throws the stack into the world as an item entity.
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // Empty stacks are dropped too and throwRandomly is ignored, while Minecraft returns null
        // for an empty stack and uses the flag to scatter the throw.
        Vec3 eye = getEyePosition();
        ItemEntity entity = new ItemEntity(level, eye.x, eye.y - 0.3, eye.z, stack);
        level.addFreshEntity(entity);
        return entity;
    }

    public void swing(InteractionHand hand) { swings++; }

    public void sendSystemMessage(Component message) { messages.add(message); }
}
