package com.obritia.punchtodeposit.logic;

import com.obritia.punchtodeposit.PunchToDepositConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StorageHandler {
    
    /**
     * A stack is locked only when its custom data holds a true "ptd_locked" boolean. Empty stacks
     * and stacks without custom data are never locked.
     */
    public static boolean isItemLocked(ItemStack stack) {
        if (stack.isEmpty()) return false;
        net.minecraft.world.item.component.CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY);
        return customData.copyTag().getBoolean("ptd_locked").orElse(false);
    }

    /**
     * Looser than exact equality: the same item with equal enchantments, potion contents and
     * custom name counts as identical even if other components differ. After a merge, the
     * receiving stack keeps its own other components.
     */
    public static boolean areItemsIdentical(ItemStack a, ItemStack b) {
        if (!ItemStack.isSameItem(a, b)) return false;
        
        // Let MC's built-in check decide if they are identical first
        if (ItemStack.isSameItemSameComponents(a, b)) return true;
        
        // --- Curated Component Matching ---
        // If MC says they aren't identical, we selectively compare a few components.
        
        // 1. Enchantments must match exactly (so we don't mix Sharpness V with Thorns)
        if (!java.util.Objects.equals(a.get(DataComponents.ENCHANTMENTS), b.get(DataComponents.ENCHANTMENTS))) return false;
        
        // 2. Potion contents must match exactly
        if (!java.util.Objects.equals(a.get(DataComponents.POTION_CONTENTS), b.get(DataComponents.POTION_CONTENTS))) return false;
        
        // 3. Custom names must match exactly
        if (!java.util.Objects.equals(a.get(DataComponents.CUSTOM_NAME), b.get(DataComponents.CUSTOM_NAME))) return false;
        
        return true;
    }

    
    /**
     * Returns false whenever enableShulkers is off, so every shulker path (capacity, nested
     * deposit, nested withdraw, deep reads) switches off together.
     */
    public static boolean isShulkerBox(ItemStack stack) {
        if (!PunchToDepositConfig.enableShulkers) return false; 
        return stack.getItem() instanceof net.minecraft.world.item.BlockItem bi && bi.getBlock() instanceof net.minecraft.world.level.block.ShulkerBoxBlock;
    }

    /**
     * Ender chests resolve to the punching player's own ender inventory rather than a block
     * entity. Chests go through ChestBlock.getContainer so a double chest acts as one container.
     * Returns null when the block holds no container.
     */
    public static net.minecraft.world.Container sniffOutContainer(net.minecraft.world.level.Level level, BlockPos pos, Player player) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof net.minecraft.world.level.block.EnderChestBlock) return player.getEnderChestInventory();
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock cb) return net.minecraft.world.level.block.ChestBlock.getContainer(cb, state, level, pos, true);
        BlockEntity be = level.getBlockEntity(pos);
        return be instanceof net.minecraft.world.Container c ? c : null;
    }

    // =========================================================================
    // VFX & AUDIO HELPERS
    // =========================================================================
    
    private static void gonelol(ItemStack stack) {
        // Zeroing the count marks the source as fully moved once its copy has been placed, which
        // also ends the callers' loops.
        stack.setCount(0);
    }

    /**
     * Counts free room for the template in slots 0-35 only, so armor and offhand are excluded. For
     * example, with max 64, one empty slot plus one slot holding 40 identical items gives 64 + 24
     * = 88. With checkShulkers, each unlocked shulker item adds its own free room.
     */
    private static int calculatePlayerCapacity(Player player, ItemStack template, boolean checkShulkers) {
        int space = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (slot.isEmpty()) space += template.getMaxStackSize();
            else if (areItemsIdentical(slot, template)) space += (template.getMaxStackSize() - slot.getCount());
            else if (checkShulkers && isShulkerBox(slot)) space += calculateShulkerCapacity(slot, template);
        }
        return space;
    }

    /**
     * Only the shulker's 27 slots are counted, and shulkers nested inside it add nothing.
     */
    private static int calculateShulkerCapacity(ItemStack shulkerItem, ItemStack template) {
        // Locked shulkers offer no capacity
        if (isItemLocked(shulkerItem)) return 0; 
        
        net.minecraft.world.item.component.ItemContainerContents contents = shulkerItem.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        int space = 0;
        for (ItemStack slot : items) {
            if (slot.isEmpty()) space += template.getMaxStackSize();
            else if (areItemsIdentical(slot, template)) space += (template.getMaxStackSize() - slot.getCount());
        }
        return space;
    }

    /**
     * Does nothing for amount <= 0 or on the client side. The payload goes only to this player,
     * while the particles are broadcast from the server level.
     */
    public static void fireParticleCannon(Player player, ItemStack stack, int amount, boolean isDeposit) {
        if (amount <= 0 || !(player instanceof ServerPlayer sp)) return;

        // 1. Send the data straight to the client via a structured payload
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(sp, new com.obritia.punchtodeposit.network.ModPackets.TransferSyncPayload(stack, amount, isDeposit));

        // 2. Broadcast item particles from the server level
        if (player.level() instanceof ServerLevel serverLevel) {
            int maxStack = stack.getMaxStackSize();
            // Guards the division below against a zero max stack size.
            if (maxStack <= 0) maxStack = 64;
            
            // One particle per full stack, rounded up and capped at 10. For example, 130 items at
            // max 64 gives ceil(2.03) = 3 particles, and 1000 items gives 10.
            int particleCount = Math.min((int)Math.ceil((double)amount / maxStack), 10);

            // 1. THE PLAYER HAND/CHEST: Center body line
            // We just add 1.0 to Y to lift it to the chest!
            Vec3 playerPos = player.position().add(0, 1.0, 0); 

            // 2. THE CHEST: Raycast to find the block being looked at
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            // A 6-block ray from the eyes against block outlines, ignoring fluids, picks the
            // target block for the particle path.
            ClipContext ctx = new ClipContext(eye, eye.add(look.scale(6)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
            BlockHitResult hit = player.level().clip(ctx);
            
            Vec3 chestPos;
            if (hit.getType() == HitResult.Type.BLOCK) {
                // Aim at the horizontal center of the hit block's bottom
                BlockPos bp = hit.getBlockPos();
                chestPos = new Vec3(bp.getX() + 0.5, bp.getY(), bp.getZ() + 0.5);
            } else {
                // Safety fallback: Shoot it toward a point ahead of the crosshair
                chestPos = eye.add(look.scale(2.5)).subtract(0, 0.5, 0);
            }

            // 3. THE VECTORS & SPAWNING
            net.minecraft.core.particles.ItemParticleOption particleData = new net.minecraft.core.particles.ItemParticleOption(ParticleTypes.ITEM, stack.getItem());

            if (isDeposit) {
                // PLAYER -> CHEST
                Vec3 start = playerPos;
                Vec3 end = chestPos.add(0, 0.5, 0); // Aim slightly above the very bottom of the chest
                
                for (int i = 0; i < particleCount; i++) {
                    // Tiny random offset so they form a line, not a perfect 1x1 grid
                    double rx = start.x + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;
                    double ry = start.y + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;
                    double rz = start.z + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;
                    
                    // Each axis moves 15% of the remaining offset, and vy adds a fixed lift of
                    // 0.21 for the arc.
                    double vx = (end.x - rx) * 0.15;
                    double vy = (end.y - ry) * 0.15 + 0.21; // Slight upward lob arc!
                    double vz = (end.z - rz) * 0.15;
                    
                    // count = 0 ensures it sends the exact custom velocity!
                    serverLevel.sendParticles(particleData, rx, ry, rz, 0, vx, vy, vz, 1.0);
                }
            } else {
                // CHEST -> PLAYER (Spraying out of the chest and arcing down to the player)
                // Start it just above the chest
                Vec3 start = chestPos.add(0, 1.0, 0); 
                Vec3 end = playerPos; // Aim directly at the player's torso
                
                for (int i = 0; i < particleCount; i++) {
                    // Add a slightly wider beginning spread so they float out nicely before rushing the player
                    double rx = start.x + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4; 
                    // Only an upward offset of 0 to 0.2, so withdrawal particles start at or above
                    // the chest top.
                    double ry = start.y + (serverLevel.getRandom().nextDouble() * 0.2); // Burst up slightly
                    double rz = start.z + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;
                    
                    double vx = (end.x - rx) * 0.15;
                    // Give it a higher "splash" arc, then send it toward the player
                    double vy = (end.y - ry) * 0.15 + 0.25; 
                    double vz = (end.z - rz) * 0.15;
                    
                    serverLevel.sendParticles(particleData, rx, ry, rz, 0, vx, vy, vz, 1.0);
                }
            }
        }
    }

    /**
     * A null player makes the sound audible to everyone nearby, including the actor. Deposits use
     * pitch 1.5 and withdrawals 1.0. Bulk adds three more at base -0.2, +0.2 and +0.4, so 1.3, 1.7
     * and 1.9 for a deposit.
     */
    public static void bopAudio(Level level, BlockPos pos, boolean isDeposit, boolean isBulk) {
        float base = isDeposit ? 1.5f : 1.0f; 
        level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base);
        if (isBulk) {
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base - 0.2f);
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base + 0.2f);
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base + 0.4f);
        }
    }

    // =========================================================================
    // FEATURE METHODS
    // =========================================================================

    public static boolean performEmptyHandWithdraw(Player player, net.minecraft.world.Container chest, boolean isBulk) {
        // Walks from the last slot backward, so items near the end of the container leave first.
        boolean changed = false;
        for (int i = chest.getContainerSize() - 1; i >= 0; i--) {
            ItemStack chestStack = chest.getItem(i);
            
            // Ignore locked items entirely!
            if (isItemLocked(chestStack) || chestStack.isEmpty()) continue;

            // Counted without shulkers because inventory.add only fills plain inventory slots.
            int playerCapacity = calculatePlayerCapacity(player, chestStack, false);
            if (playerCapacity <= 0) {
                // Non-bulk stops at the first slot whose items the player can't fit. Bulk skips it
                // and keeps trying other item types.
                if (!isBulk) break; else continue; 
            }
            
            int take = Math.min(chestStack.getCount(), playerCapacity);
            ItemStack toGive = chestStack.copyWithCount(take);
            // Copied before add, because add shrinks toGive and the particles need the original
            // item.
            ItemStack particleRef = toGive.copy();
            chestStack.shrink(take);
            
            // Written back through setItem so the container registers the change.
            chest.setItem(i, chestStack.isEmpty() ? ItemStack.EMPTY : chestStack);
            player.getInventory().add(toGive);
            // Whatever add could not place is dropped at the player, so nothing is lost.
            if (!toGive.isEmpty()) player.drop(toGive, false);
            
            fireParticleCannon(player, particleRef, take, false);
            changed = true;
            // Non-bulk moves a single slot per call.
            if (!isBulk) break;
        }
        return changed;
    }

    public static boolean yeetInventoryToChest(Player player, net.minecraft.world.Container chest) {
        boolean changed = false;
        // Tries every non-empty slot 0-35, preferring nested shulkers in the chest.
        for (int p = 0; p < 36; p++) {
            ItemStack pStack = player.getInventory().getItem(p);
            if (!pStack.isEmpty() && attemptDeposit(chest, pStack, true, player)) changed = true;
        }
        // Synced once after the loop rather than per slot.
        if (changed) player.inventoryMenu.broadcastChanges();
        return changed;
    }

    /**
     * Deposits only items the chest already holds. An inventory shulker with deepReadShulkers has
     * its matching contents unloaded instead of the box itself being deposited.
     */
    public static boolean smartDumpInventory(Player player, net.minecraft.world.Container chest) {
        boolean changed = false;
        for (int p = 0; p < 36; p++) {
            ItemStack pStack = player.getInventory().getItem(p);
            if (pStack.isEmpty()) continue;
            
            if (isShulkerBox(pStack) && PunchToDepositConfig.deepReadShulkers) {
                if (unloadHeldShulker(pStack, chest, player, true)) changed = true;
            } else if (chestHasMatch(chest, pStack)) {
                if (attemptDeposit(chest, pStack, true, player)) changed = true;
            }
        }
        if (changed) player.inventoryMenu.broadcastChanges();
        return changed;
    }

    public static boolean yoinkFromChest(Player player, Level level, Container container, ItemStack template, boolean withdrawAll) {
        int playerCapacity = calculatePlayerCapacity(player, template, withdrawAll);
        if (playerCapacity <= 0) return false;
        // withdrawAll fills all capacity, including inventory shulkers. Otherwise at most one full
        // stack is taken, capped by capacity: max 64 with capacity 20 takes 20.
        int targetAmount = withdrawAll ? playerCapacity : Math.min(template.getMaxStackSize(), playerCapacity);
        int amountWithdrawn = 0;

        for (int i = container.getContainerSize() - 1; i >= 0; i--) {
            if (amountWithdrawn >= targetAmount) break;
            ItemStack slotStack = container.getItem(i);
            
            // Ignore locked items entirely!
            if (isItemLocked(slotStack)) continue;
            
            if (!slotStack.isEmpty() && areItemsIdentical(slotStack, template)) {
                int take = Math.min(slotStack.getCount(), targetAmount - amountWithdrawn);
                if (take <= 0) continue;
                // split shrinks the container's stack in place and returns the removed part.
                ItemStack extracted = slotStack.split(take);
                amountWithdrawn += take;
                tossToPlayer(player, extracted, withdrawAll);
            } else if (isShulkerBox(slotStack)) {
                // Shulker items inside the container also supply matches. The returned count keeps
                // the running total within targetAmount.
                amountWithdrawn += yoinkFromNestedShulker(slotStack, template, player, targetAmount - amountWithdrawn, withdrawAll);
            }
        }
        return amountWithdrawn > 0;
    }

    private static void tossToPlayer(Player player, ItemStack stack, boolean prioritizeShulkers) {
        boolean sync = false;
        // Fired before the stack is consumed, with a copy so the item type survives the stack
        // emptying.
        fireParticleCannon(player, stack.copy(), stack.getCount(), false);

        if (prioritizeShulkers) {
            for (int p = 0; p < 36 && !stack.isEmpty(); p++) {
                ItemStack pStack = player.getInventory().getItem(p);
                // syncUI is false here so the particles already fired above are not repeated.
                if (isShulkerBox(pStack)) if (stuffIntoShulkerItem(pStack, stack, player, false)) sync = true;
            }
        }
        // Order matters: inventory shulkers first (when prioritized), then plain inventory, and
        // only the remainder is dropped.
        if (!stack.isEmpty()) player.getInventory().add(stack); 
        if (!stack.isEmpty()) player.drop(stack, false); 
        if (sync) player.inventoryMenu.broadcastChanges();
    }

    /**
     * Mutates the given stack in place and returns true if any of it moved.
     */
    public static boolean attemptDeposit(Container chest, ItemStack stack, boolean prioritizeShulkers, Player player) {
        // Don't deposit locked items!
        if (isItemLocked(stack)) return false;
        // A shulker item is never placed into a placed shulker box.
        if (chest instanceof ShulkerBoxBlockEntity && isShulkerBox(stack)) return false; 

        boolean changed = false;
        // With prioritizeShulkers, nested shulkers fill before plain slots. Otherwise plain slots
        // fill first and shulkers take the rest.
        if (prioritizeShulkers) changed |= stuffIntoNestedShulkers(chest, stack, player, true);
        changed |= stuffIntoNormalSlots(chest, stack, player, true);
        if (!prioritizeShulkers) changed |= stuffIntoNestedShulkers(chest, stack, player, true);
        
        return changed;
    }

    private static boolean stuffIntoNormalSlots(Container chest, ItemStack stack, Player player, boolean syncUI) {
        boolean changed = false;
        int initialCount = stack.getCount();
        // Copied before the loop so the particle item survives the stack being emptied or shrunk.
        ItemStack originalStack = stack.copy(); 

        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            if (chest.canPlaceItem(i, stack)) {
                ItemStack slot = chest.getItem(i);
                // An empty slot takes the whole remainder at once, and the loop ends because the
                // stack is now empty.
                if (slot.isEmpty()) { chest.setItem(i, stack.copy()); gonelol(stack); changed = true; }
                else if (areItemsIdentical(slot, stack)) {
                    // The room left is measured against the receiving slot's max stack size.
                    int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    if (move > 0) { slot.grow(move); stack.shrink(move); changed = true; }
                }
            }
        }
        
        if (syncUI && initialCount > stack.getCount()) {
            fireParticleCannon(player, originalStack, initialCount - stack.getCount(), true);
        }
        return changed;
    }

    private static boolean stuffIntoNestedShulkers(Container chest, ItemStack stack, Player player, boolean syncUI) {
        boolean changed = false;
        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = chest.getItem(i);
            if (isShulkerBox(slot)) if (stuffIntoShulkerItem(slot, stack, player, syncUI)) changed = true;
        }
        return changed;
    }

    /**
     * Refuses to put a shulker inside a shulker, and refuses locked target shulkers. Edits go to a
     * 27-slot list that only reaches the item when written back with set below.
     */
    private static boolean stuffIntoShulkerItem(ItemStack shulkerItem, ItemStack stackToDeposit, Player player, boolean syncUI) {
        if (isShulkerBox(stackToDeposit) || isItemLocked(shulkerItem)) return false; 

        net.minecraft.world.item.component.ItemContainerContents contents = shulkerItem.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        boolean changed = false;
        
        int initialCount = stackToDeposit.getCount();
        ItemStack originalStack = stackToDeposit.copy();

        for (int i = 0; i < items.size() && !stackToDeposit.isEmpty(); i++) {
            ItemStack innerStack = items.get(i);
            if (innerStack.isEmpty()) { items.set(i, stackToDeposit.copy()); gonelol(stackToDeposit); changed = true; }
            else if (areItemsIdentical(innerStack, stackToDeposit)) {
                int move = Math.min(stackToDeposit.getCount(), innerStack.getMaxStackSize() - innerStack.getCount());
                if (move > 0) { innerStack.grow(move); stackToDeposit.shrink(move); changed = true; }
            }
        }
        if (changed) {
            shulkerItem.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(items));
            
            if (syncUI && initialCount > stackToDeposit.getCount()) {
                fireParticleCannon(player, originalStack, initialCount - stackToDeposit.getCount(), true);
            }
        }
        return changed;
    }

    private static int yoinkFromNestedShulker(ItemStack shulkerItem, ItemStack template, Player player, int maxToTake, boolean prioritizeShulkers) {
        if (maxToTake <= 0 || isItemLocked(shulkerItem)) return 0; 
        net.minecraft.world.item.component.ItemContainerContents contents = shulkerItem.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        
        // An empty box returns before any list is built.
        if (contents.equals(net.minecraft.world.item.component.ItemContainerContents.EMPTY)) return 0;
        net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        int amountWithdrawn = 0;
        boolean changed = false;
        // Inner slots are read from last to first, matching the container withdrawal order.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (amountWithdrawn >= maxToTake) break;
            ItemStack innerStack = items.get(i);
            if (!innerStack.isEmpty() && areItemsIdentical(innerStack, template)) {
                int take = Math.min(innerStack.getCount(), maxToTake - amountWithdrawn);
                if (take <= 0) continue;
                ItemStack extracted = innerStack.split(take);
                amountWithdrawn += take;
                changed = true;
                tossToPlayer(player, extracted, prioritizeShulkers);
            }
        }
        // Written back only when something was taken.
        if (changed) shulkerItem.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(items));
        return amountWithdrawn;
    }

    /**
     * Moves only contents identical to the template from the shulker item into the destination.
     * attemptDeposit shrinks each inner stack in place, so the list is written back afterwards.
     */
    public static boolean drainShulker(ItemStack shulkerItem, ItemStack template, net.minecraft.world.Container destinationChest, Player player) {
        if (isItemLocked(shulkerItem)) return false;
        net.minecraft.world.item.component.ItemContainerContents contents = shulkerItem.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        
        if (contents.equals(net.minecraft.world.item.component.ItemContainerContents.EMPTY)) return false;
        net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        boolean changed = false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack innerStack = items.get(i);
            if (!innerStack.isEmpty() && areItemsIdentical(innerStack, template)) {
                if (attemptDeposit(destinationChest, innerStack, true, player)) changed = true;
            }
        }
        if (changed) shulkerItem.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(items));
        return changed;
    }

    /**
     * With matchOnly, only contents the chest already holds (directly or inside its shulkers) are
     * deposited.
     */
    public static boolean unloadHeldShulker(ItemStack heldShulker, net.minecraft.world.Container chest, Player player, boolean matchOnly) {
        if (isItemLocked(heldShulker)) return false;
        net.minecraft.world.item.component.ItemContainerContents contents = heldShulker.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        
        if (contents.equals(net.minecraft.world.item.component.ItemContainerContents.EMPTY)) return false;
        net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        boolean changed = false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack innerStack = items.get(i);
            if (!innerStack.isEmpty() && (!matchOnly || chestHasMatch(chest, innerStack))) {
                if (attemptDeposit(chest, innerStack, true, player)) changed = true;
            }
        }
        if (changed) {
            heldShulker.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(items));
            player.inventoryMenu.broadcastChanges(); 
        }
        return changed;
    }

    /**
     * Pulls items from the chest into the held shulker's 27 slots. Non-bulk takes only types the
     * held shulker already contains. Shulkers in the chest are emptied into it rather than moved
     * whole.
     */
    public static boolean absorbIntoHeldShulker(ItemStack heldShulker, net.minecraft.world.Container chest, Player player, boolean isBulk) {
        if (chest == null || isItemLocked(heldShulker)) return false;
        net.minecraft.world.item.component.ItemContainerContents contents = heldShulker.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        net.minecraft.core.NonNullList<ItemStack> heldItems = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(heldItems);
        boolean changed = false;
        for (int i = chest.getContainerSize() - 1; i >= 0; i--) {
            ItemStack chestSlot = chest.getItem(i);
            if (chestSlot.isEmpty() || isItemLocked(chestSlot)) continue;
            if (isShulkerBox(chestSlot)) {
                if (robNestedShulker(chestSlot, heldItems, isBulk, player)) changed = true;
            } else if (isBulk || listHasMatch(heldItems, chestSlot)) {
                
                int initialCount = chestSlot.getCount();
                ItemStack orig = chestSlot.copy();

                if (shoveIntoList(chestSlot, heldItems)) {
                    changed = true;
                    if (initialCount > chestSlot.getCount()) {
                        fireParticleCannon(player, orig, initialCount - chestSlot.getCount(), false);
                    }
                }
            }
        }
        // The held shulker is written back once, after every chest slot has been tried.
        if (changed) { heldShulker.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(heldItems)); player.inventoryMenu.broadcastChanges(); }
        return changed;
    }

    /**
     * Shulkers inside the nested one are skipped. Its contents are written back only when
     * something moved.
     */
    private static boolean robNestedShulker(ItemStack nestedShulker, net.minecraft.core.NonNullList<ItemStack> heldItems, boolean isBulk, Player player) {
        net.minecraft.world.item.component.ItemContainerContents contents = nestedShulker.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        
        if (contents.equals(net.minecraft.world.item.component.ItemContainerContents.EMPTY)) return false;
        net.minecraft.core.NonNullList<ItemStack> nestedItems = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(nestedItems);
        boolean changed = false;
        for (int i = nestedItems.size() - 1; i >= 0; i--) {
            ItemStack nStack = nestedItems.get(i);
            // This check also stops a shulker being shoved into the held shulker.
            if (!nStack.isEmpty() && !isShulkerBox(nStack) && (isBulk || listHasMatch(heldItems, nStack))) {
                
                int initialCount = nStack.getCount();
                ItemStack orig = nStack.copy();

                if (shoveIntoList(nStack, heldItems)) {
                    changed = true;
                    if (initialCount > nStack.getCount()) {
                        fireParticleCannon(player, orig, initialCount - nStack.getCount(), false);
                    }
                }
            }
        }
        if (changed) nestedShulker.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(nestedItems));
        return changed;
    }

    /**
     * Looks one level into shulker items. Deeper nesting is not searched.
     */
    public static boolean chestHasMatch(Container chest, ItemStack template) {
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack slot = chest.getItem(i);
            if (!slot.isEmpty() && areItemsIdentical(slot, template)) return true; 
            // Empty slots never pass isShulkerBox, so only real boxes are unpacked.
            if (isShulkerBox(slot)) {
                net.minecraft.world.item.component.ItemContainerContents contents = slot.getOrDefault(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.EMPTY);
                net.minecraft.core.NonNullList<ItemStack> nestedItems = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
                contents.copyInto(nestedItems);
                if (listHasMatch(nestedItems, template)) return true;
            }
        }
        return false;
    }

    private static boolean listHasMatch(net.minecraft.core.NonNullList<ItemStack> list, ItemStack target) {
        for (ItemStack stack : list) if (!stack.isEmpty() && areItemsIdentical(stack, target)) return true;
        return false;
    }

    /**
     * Walks the list in order, so an empty slot found before a partly filled match takes the whole
     * remainder.
     */
    private static boolean shoveIntoList(ItemStack stackToMove, net.minecraft.core.NonNullList<ItemStack> targetList) {
        boolean changed = false;
        for (int j = 0; j < targetList.size() && !stackToMove.isEmpty(); j++) {
            ItemStack hSlot = targetList.get(j);
            if (hSlot.isEmpty()) { targetList.set(j, stackToMove.copy()); gonelol(stackToMove); changed = true; }
            else if (areItemsIdentical(hSlot, stackToMove)) {
                int move = Math.min(stackToMove.getCount(), hSlot.getMaxStackSize() - hSlot.getCount());
                if (move > 0) { hSlot.grow(move); stackToMove.shrink(move); changed = true; }
            }
        }
        return changed;
    }
}
