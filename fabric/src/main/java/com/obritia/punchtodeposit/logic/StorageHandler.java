/*
 * Moves items between a player's inventory, world containers and shulker box items carried as
 * stacks, and sends the sound and particle feedback for each transfer. Deposits go through
 * attemptDeposit, which fills shulker box items inside the target and the target's regular slots,
 * in an order set by a flag. Withdrawals scan containers from the last slot down and pass items on
 * through tossToPlayer. A shulker item's contents are edited by copying its CONTAINER component
 * into a 27-slot list, changing that list, and writing it back only when something moved. Matching
 * uses areItemsIdentical and skips stacks flagged as locked, and the static particleTarget set by
 * runWithParticleTarget redirects where fireParticleCannon aims.
 */
package com.obritia.punchtodeposit.logic;

import com.obritia.punchtodeposit.PunchToDepositConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class StorageHandler {

    // Safe checker for locked items
    public static boolean isItemLocked(ItemStack stack) {
        // Empty stacks count as unlocked, so empty slots never block a scan.
        if (stack.isEmpty()) return false;
        // The flag is the boolean ptd_locked in the custom data tag; a missing component or a
        // missing key both give false.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag().getBoolean("ptd_locked").orElse(false);
    }

    // Same item; if components differ, only enchantments, potion contents and custom name must match
    public static boolean areItemsIdentical(ItemStack a, ItemStack b) {
        // Example: a damaged and an undamaged iron sword, both without enchantments or a name,
        // fail the full component check but pass the three checks below, so they stack and match
        // as one kind.
        if (!ItemStack.isSameItem(a, b)) return false;
        if (ItemStack.isSameItemSameComponents(a, b)) return true;
        if (!Objects.equals(a.get(DataComponents.ENCHANTMENTS), b.get(DataComponents.ENCHANTMENTS))) return false;
        if (!Objects.equals(a.get(DataComponents.POTION_CONTENTS), b.get(DataComponents.POTION_CONTENTS))) return false;
        return Objects.equals(a.get(DataComponents.CUSTOM_NAME), b.get(DataComponents.CUSTOM_NAME));
    }


    public static boolean isShulkerBox(ItemStack stack) {
        // With the config switch off, every shulker test in this class is false, so all nested
        // shulker logic (deep reads, nested deposits and withdrawals) is skipped and shulker boxes
        // are handled as plain items.
        if (!PunchToDepositConfig.enableShulkers) return false;
        return stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof net.minecraft.world.level.block.ShulkerBoxBlock;
    }

    /**
     * Returns null when the block has no container, so callers must check before use.
     */
    public static Container sniffOutContainer(Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        // Ender chests resolve to the punching player's own ender inventory, not to a block
        // entity.
        if (state.getBlock() instanceof EnderChestBlock) return player.getEnderChestInventory();
        // Going through ChestBlock gives the combined container of a double chest instead of one
        // half.
        if (state.getBlock() instanceof ChestBlock chestBlock) return ChestBlock.getContainer(chestBlock, state, level, pos, true);
        BlockEntity be = level.getBlockEntity(pos);
        return be instanceof Container c ? c : null;
    }

    // Set while runWithParticleTarget runs; particles then aim at this block, not the ray-cast hit.
    private static BlockPos particleTarget = null;

    /**
     * Saves the previous target and restores it in finally, so nested calls give the outer target
     * back and an exception from action cannot leave a stale target in place.
     */
    public static void runWithParticleTarget(BlockPos pos, Runnable action) {
        BlockPos previous = particleTarget;
        particleTarget = pos;
        try {
            action.run();
        } finally {
            particleTarget = previous;
        }
    }

    /**
     * Empties the stack in place. Callers first copy it into a slot, then zero the original so
     * their loop, which checks isEmpty, stops.
     */
    private static void gonelol(ItemStack stack) {
        stack.setCount(0);
    }

    // --- VISUALS & AUDIO ---
    public static void fireParticleCannon(Player player, ItemStack stack, int amount, boolean isDeposit) {
        // Zero or negative amounts and non-server players get no packet and no particles.
        if (amount <= 0 || !(player instanceof net.minecraft.server.level.ServerPlayer serverPlayer)) return;

        // The payload carries the item, the amount and the direction to the player's client.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(serverPlayer, new com.obritia.punchtodeposit.network.ModPackets.TransferSyncPayload(stack, amount, isDeposit));

        if (player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            int maxStack = stack.getMaxStackSize();
            if (maxStack <= 0) maxStack = 64;
            // One particle per full stack moved, rounded up and capped at 10. Example: 130
            // cobblestone with a max of 64 gives ceil(2.03) = 3 particles; 1000 gives 16, capped
            // to 10. The fallback of 64 above keeps the division away from zero.
            int particleCount = Math.min((int) Math.ceil((double) amount / maxStack), 10);

            // Particles start or end one block above the player's feet, near the chest rather than
            // at the ground.
            Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();

            // Casts a 6-block ray along the view against block outlines, ignoring fluids, to find
            // the block being punched.
            net.minecraft.world.level.ClipContext ctx = new net.minecraft.world.level.ClipContext(
                    eye, eye.add(look.scale(6.0)),
                    net.minecraft.world.level.ClipContext.Block.OUTLINE,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player);

            net.minecraft.world.phys.BlockHitResult hit = player.level().clip(ctx);
            Vec3 chestPos;

            if (hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                BlockPos bp = hit.getBlockPos();
                // X and Z go to the block's center; Y stays at its bottom face, and the offsets
                // below lift it.
                chestPos = new Vec3(bp.getX() + 0.5, bp.getY(), bp.getZ() + 0.5);
            } else {
                // On a miss the end point is 2.5 blocks ahead of the eyes and half a block lower.
                chestPos = eye.add(look.scale(2.5)).subtract(0, 0.5, 0);
            }
            // A target set by runWithParticleTarget overrides the ray result, so the particles aim
            // at the container actually used.
            if (particleTarget != null) chestPos = new Vec3(particleTarget.getX() + 0.5, particleTarget.getY(), particleTarget.getZ() + 0.5);

            ItemParticleOption particleData = new ItemParticleOption(net.minecraft.core.particles.ParticleTypes.ITEM, stack.getItem());

            if (isDeposit) {
                Vec3 start = playerPos;
                Vec3 end = chestPos.add(0, 0.5, 0);

                for (int i = 0; i < particleCount; i++) {
                    // Each particle starts with up to 0.2 blocks of random offset per axis, so a
                    // burst doesn't come out as one point.
                    double rX = start.x + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;
                    double rY = start.y + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;
                    double rZ = start.z + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;

                    double vX = (end.x - rX) * 0.15;
                    // Velocity is 15% of the offset to the target, plus an upward lift so the
                    // particle arcs instead of flying straight.
                    double vY = (end.y - rY) * 0.15 + 0.21;
                    double vZ = (end.z - rZ) * 0.15;

                    // With count 0, sendParticles treats the three offset values as one particle's
                    // direction, scaled by the final speed of 1.0.
                    serverLevel.sendParticles(particleData, rX, rY, rZ, 0, vX, vY, vZ, 1.0);
                }
            } else {
                // Withdrawals start one block above the chest's base and fly toward the player.
                Vec3 start = chestPos.add(0, 1.0, 0);
                Vec3 end = playerPos;

                for (int i = 0; i < particleCount; i++) {
                    double rX = start.x + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;
                    // Vertical jitter here only goes upward (0 to 0.2), so particles never start
                    // inside the block.
                    double rY = start.y + serverLevel.getRandom().nextDouble() * 0.2;
                    double rZ = start.z + (serverLevel.getRandom().nextDouble() - 0.5) * 0.4;

                    double vX = (end.x - rX) * 0.15;
                    double vY = (end.y - rY) * 0.15 + 0.25;
                    double vZ = (end.z - rZ) * 0.15;

                    serverLevel.sendParticles(particleData, rX, rY, rZ, 0, vX, vY, vZ, 1.0);
                }
            }
        }
    }
    
    

    /**
     * Deposits play at pitch 1.5 and withdrawals at 1.0. Bulk moves add three more copies at base
     * −0.2, +0.2 and +0.4, giving a chord. Passing null as the player lets everyone nearby hear
     * it, the actor included.
     */
    public static void bopAudio(Level level, BlockPos pos, boolean isDeposit, boolean isBulk) {
        float base = isDeposit ? 1.5F : 1.0F;
        level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base);
        if (isBulk) {
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base - 0.2f);
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base + 0.2f);
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.5f, base + 0.4f);
        }
    }

    // --- MAIN HAND ---
    public static boolean performEmptyHandWithdraw(Player player, Container chest, boolean isBulk) {
        // Walks from the last slot down. Inventory.add shrinks the chest stack in place by
        // whatever fit.
        boolean changed = false;
        for (int i = chest.getContainerSize() - 1; i >= 0; i--) {
            ItemStack chestStack = chest.getItem(i);
            // --- SAFETY NET: SKIP LOCKED ---
            if (isItemLocked(chestStack)) {
                continue;
            }
            
            if (!chestStack.isEmpty()) {
                int initialCount = chestStack.getCount();
                ItemStack orig = chestStack.copy();
                player.getInventory().add(chestStack);
                // A drop in count means something moved; a partial fit leaves the rest in the
                // slot.
                if (initialCount > chestStack.getCount()) {
                    // The copy made before add keeps the item for the particle, since chestStack
                    // may now be empty.
                    fireParticleCannon(player, orig, initialCount - chestStack.getCount(), false);
                    // Writes the slot back, as EMPTY when fully moved, so the container registers
                    // the change.
                    chest.setItem(i, chestStack.isEmpty() ? ItemStack.EMPTY : chestStack);
                    changed = true;
                    // In single mode the first slot that gave anything ends the call; slots where
                    // nothing fit are passed over and the scan goes on.
                    if (!isBulk) return true;
                }
            }
        }
        return changed;
    }

    /**
     * Deposits every stack from the 36 main slots, filling shulker boxes inside the chest first.
     * The list holds live inventory stacks, so attemptDeposit shrinks the player's slots directly;
     * broadcastChanges then syncs the menu.
     */
    public static boolean yeetInventoryToChest(Player player, Container chest) {
        boolean changed = false;
        List<ItemStack> stacks = collectSortedInventoryStacks(player);
        for (ItemStack pStack : stacks) {
            if (attemptDeposit(chest, pStack, true, player)) {
                changed = true;
            }
        }
        if (changed) player.inventoryMenu.broadcastChanges();
        return changed;
    }

    /**
     * Deposits only kinds the chest already holds, including inside its shulker boxes. When deep
     * reading is on, a carried shulker is not moved whole; only its matching contents are
     * unloaded. When it is off, the shulker box falls to the match check below like any other
     * item.
     */
    public static boolean smartDumpInventory(Player player, Container chest) {
        boolean changed = false;
        List<ItemStack> stacks = collectSortedInventoryStacks(player);
        for (ItemStack pStack : stacks) {
            if (isShulkerBox(pStack) && PunchToDepositConfig.deepReadShulkers) {
                if (unloadHeldShulker(pStack, chest, player, true)) {
                    changed = true;
                }
            } else if (chestHasMatch(chest, pStack)) {
                if (attemptDeposit(chest, pStack, true, player)) {
                    changed = true;
                }
            }
        }
        if (changed) player.inventoryMenu.broadcastChanges();
        return changed;
    }

    /**
     * Slots 0 to 35 are the hotbar and main inventory, so armor and offhand are never dumped.
     * Sorting by registry id string (for example "minecraft:andesite" before "minecraft:dirt")
     * makes the chest fill grouped by kind.
     */
    private static List<ItemStack> collectSortedInventoryStacks(Player player) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int p = 0; p < 36; p++) {
            ItemStack pStack = player.getInventory().getItem(p);
            if (!pStack.isEmpty()) stacks.add(pStack);
        }
        if (PunchToDepositConfig.smartSortOnBulkDeposit) {
            stacks.sort(java.util.Comparator.comparing(s -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).toString()));
        }
        return stacks;
    }

    // --- YOINKING ---
    public static boolean yoinkFromChest(Player player, Level level, Container container, ItemStack template, boolean withdrawAll) {
        // Single withdrawals take at most one full stack; withdrawAll has no cap.
        int targetAmount = withdrawAll ? Integer.MAX_VALUE : template.getMaxStackSize();
        int amountWithdrawn = 0;

        for (int i = container.getContainerSize() - 1; i >= 0 && amountWithdrawn < targetAmount; i--) {
            ItemStack slotStack = container.getItem(i);

            // --- SAFETY NET: SKIP LOCKED ---
            if (isItemLocked(slotStack)) continue;

            if (!slotStack.isEmpty() && areItemsIdentical(slotStack, template)) {
                // split removes take items from the slot stack in place and returns them as a new
                // stack.
                int take = Math.min(slotStack.getCount(), targetAmount - amountWithdrawn);
                if (take > 0) {
                    ItemStack extracted = slotStack.split(take);
                    amountWithdrawn += take;
                    tossToPlayer(player, extracted, withdrawAll);
                }
            } else if (isShulkerBox(slotStack)) {
                amountWithdrawn += yoinkFromNestedShulker(slotStack, template, player, targetAmount - amountWithdrawn, withdrawAll);
            }
        }
        // True if at least one item moved, from top-level slots or from nested shulkers.
        return amountWithdrawn > 0;
    }

    // Takes up to amount matching, unlocked items, last slot first, and hands them over as
    // yoinkFromChest does. Returns how many moved.
    public static int withdrawToPlayer(Player player, Container container, ItemStack template, int amount) {
        int moved = 0;
        // Unlike yoinkFromChest, this neither looks inside shulker boxes in the container nor
        // fills the player's shulkers.
        for (int i = container.getContainerSize() - 1; i >= 0 && moved < amount; i--) {
            ItemStack slotStack = container.getItem(i);
            if (slotStack.isEmpty() || isItemLocked(slotStack) || !areItemsIdentical(slotStack, template)) continue;
            ItemStack extracted = slotStack.split(Math.min(slotStack.getCount(), amount - moved));
            moved += extracted.getCount();
            tossToPlayer(player, extracted, false);
        }
        return moved;
    }

    private static void tossToPlayer(Player player, ItemStack stack, boolean prioritizeShulkers) {
        boolean sync = false;
        // The particle uses a copy made before the stack is drained into shulkers and the
        // inventory.
        fireParticleCannon(player, stack.copy(), stack.getCount(), false);
        if (prioritizeShulkers) {
            // When prioritized, shulker boxes in the 36 main slots are filled first, passing
            // syncUI false so no second particle burst fires.
            for (int p = 0; p < 36 && !stack.isEmpty(); p++) {
                ItemStack pStack = player.getInventory().getItem(p);
                if (isShulkerBox(pStack)) {
                    if (stuffIntoShulkerItem(pStack, stack, player, false)) sync = true;
                }
            }
        }
        // The remainder goes into the inventory; if add reports failure, the stack is dropped at
        // the player.
        if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        if (sync) player.inventoryMenu.broadcastChanges();
    }

    // --- STUFFING & DRAINING ---
    public static boolean attemptDeposit(Container chest, ItemStack stack, boolean prioritizeShulkers, Player player) {
        // --- SAFETY NET: REJECT LOCKED ---
        if (isItemLocked(stack)) return false;
        
        // A shulker box item is never put into a placed shulker box block.
        if (chest instanceof ShulkerBoxBlockEntity && isShulkerBox(stack)) return false;
        
        boolean changed = false;
        // The non-short-circuit |= lets both passes run even after the first one changed
        // something. Example with prioritize true: 100 stone first tops up shulker boxes inside
        // the chest, and only what is left goes to regular slots.
        if (prioritizeShulkers) changed |= stuffIntoNestedShulkers(chest, stack, player, true);
        changed |= stuffIntoNormalSlots(chest, stack, player, true);
        if (!prioritizeShulkers) changed |= stuffIntoNestedShulkers(chest, stack, player, true);
        return changed;
    }

    /**
     * Fills slots in index order, skipping any slot whose canPlaceItem rejects the stack. An empty
     * slot takes a copy of the whole remaining stack; a matching unlocked stack is topped up to
     * its max size.
     */
    private static boolean stuffIntoNormalSlots(Container chest, ItemStack stack, Player player, boolean syncUI) {
        boolean changed = false;
        int initialCount = stack.getCount();
        ItemStack originalStack = stack.copy();

        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            if (chest.canPlaceItem(i, stack)) {
                ItemStack slot = chest.getItem(i);
                if (slot.isEmpty()) {
                    chest.setItem(i, stack.copy());
                    gonelol(stack);
                    changed = true;
                } else if (!isItemLocked(slot) && areItemsIdentical(slot, stack)) {
                    int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    if (move > 0) {
                        slot.grow(move);
                        stack.shrink(move);
                        changed = true;
                    }
                }
            }
        }
        // The particle amount is what actually left the stack, taken from the copy made before the
        // loop.
        if (syncUI && initialCount > stack.getCount())
            fireParticleCannon(player, originalStack, initialCount - stack.getCount(), true);
        return changed;
    }

    /**
     * Treats each shulker box item in the container as a 27-slot store and stops once the stack is
     * used up.
     */
    private static boolean stuffIntoNestedShulkers(Container chest, ItemStack stack, Player player, boolean syncUI) {
        boolean changed = false;
        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = chest.getItem(i);
            if (isShulkerBox(slot)) {
                if (stuffIntoShulkerItem(slot, stack, player, syncUI)) changed = true;
            }
        }
        return changed;
    }

    private static boolean stuffIntoShulkerItem(ItemStack shulkerItem, ItemStack stackToDeposit, Player player, boolean syncUI) {
        // --- SAFETY NET: NO SHULKERS INSIDE SHULKERS, NO LOCKED SHULKERS ---
        if (isShulkerBox(stackToDeposit)) return false;
        if (isItemLocked(shulkerItem)) return false;

        ItemContainerContents contents = shulkerItem.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // Shulker contents are always read into a fixed 27-slot list; copyInto fills it from the
        // stored component.
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        boolean changed = false;

        int initialCount = stackToDeposit.getCount();
        ItemStack originalStack = stackToDeposit.copy();

        // First fit across the list. Example: [16 stone, empty, …] plus 60 stone moves 48 into
        // slot 0 (max 64) and the remaining 12 into slot 1.
        for (int i = 0; i < items.size() && !stackToDeposit.isEmpty(); i++) {
            ItemStack innerStack = items.get(i);
            if (innerStack.isEmpty()) {
                items.set(i, stackToDeposit.copy());
                gonelol(stackToDeposit);
                changed = true;
            } else if (areItemsIdentical(innerStack, stackToDeposit)) {
                int move = Math.min(stackToDeposit.getCount(), innerStack.getMaxStackSize() - innerStack.getCount());
                if (move > 0) {
                    innerStack.grow(move);
                    stackToDeposit.shrink(move);
                    changed = true;
                }
            }
        }

        if (changed) {
            // Changes to the list reach the item only through this set, so it is needed on every
            // path that changed something.
            shulkerItem.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
            if (syncUI && initialCount > stackToDeposit.getCount())
                fireParticleCannon(player, originalStack, initialCount - stackToDeposit.getCount(), true);
        }
        return changed;
    }

    /**
     * Returns the number taken so the caller can lower its remaining target.
     */
    private static int yoinkFromNestedShulker(ItemStack shulkerItem, ItemStack template, Player player, int maxToTake, boolean prioritizeShulkers) {
        if (maxToTake <= 0 || isItemLocked(shulkerItem)) return 0;
        
        ItemContainerContents contents = shulkerItem.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // An empty CONTAINER component means nothing to take, so the list is not built.
        if (contents.equals(ItemContainerContents.EMPTY)) return 0;

        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);

        int amountWithdrawn = 0;
        boolean changed = false;

        // Same last-slot-first order as container withdrawals; stops once maxToTake is reached.
        for (int i = items.size() - 1; i >= 0 && amountWithdrawn < maxToTake; i--) {
            ItemStack innerStack = items.get(i);
            if (!innerStack.isEmpty() && areItemsIdentical(innerStack, template)) {
                int take = Math.min(innerStack.getCount(), maxToTake - amountWithdrawn);
                if (take > 0) {
                    ItemStack extracted = innerStack.split(take);
                    amountWithdrawn += take;
                    changed = true;
                    // Withdrawn items go straight to the player, possibly into the player's own
                    // shulkers when prioritized.
                    tossToPlayer(player, extracted, prioritizeShulkers);
                }
            }
        }
        if (changed) shulkerItem.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return amountWithdrawn;
    }

    // --- HELD SHULKER INTERACTIONS ---
    public static boolean drainShulker(ItemStack shulkerItem, ItemStack template, Container destinationChest, Player player) {
        // Locked shulkers are never drained.
        if (isItemLocked(shulkerItem)) return false;
        
        ItemContainerContents contents = shulkerItem.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        if (contents.equals(ItemContainerContents.EMPTY)) return false;
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        boolean changed = false;

        for (int i = 0; i < items.size(); i++) {
            ItemStack innerStack = items.get(i);
            // attemptDeposit shrinks innerStack inside the list, so the write-back below stores
            // what was left.
            if (!innerStack.isEmpty() && areItemsIdentical(innerStack, template)) {
                if (attemptDeposit(destinationChest, innerStack, true, player)) changed = true;
            }
        }
        if (changed) shulkerItem.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return changed;
    }

    /**
     * With matchOnly, only kinds already in the chest or its shulkers leave the held shulker;
     * otherwise every non-empty slot is offered to the chest.
     */
    public static boolean unloadHeldShulker(ItemStack heldShulker, Container chest, Player player, boolean matchOnly) {
        if (isItemLocked(heldShulker)) return false;
        
        ItemContainerContents contents = heldShulker.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        if (contents.equals(ItemContainerContents.EMPTY)) return false;
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(items);
        boolean changed = false;

        for (int i = 0; i < items.size(); i++) {
            ItemStack innerStack = items.get(i);
            if (!innerStack.isEmpty()) {
                if (!matchOnly || chestHasMatch(chest, innerStack)) {
                    if (attemptDeposit(chest, innerStack, true, player)) changed = true;
                }
            }
        }
        if (changed) {
            heldShulker.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
            // The held shulker is in the player's inventory, so the menu is synced after its
            // component changes.
            player.inventoryMenu.broadcastChanges();
        }
        return changed;
    }

    public static boolean absorbIntoHeldShulker(ItemStack heldShulker, Container chest, Player player, boolean isBulk) {
        // A null chest from sniffOutContainer or a locked held shulker ends the call before any
        // reads.
        if (chest == null || isItemLocked(heldShulker)) return false;
        
        ItemContainerContents contents = heldShulker.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        NonNullList<ItemStack> heldItems = NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(heldItems);
        boolean changed = false;

        // Chest slots are scanned last first and shrunk in place as they fill the held shulker's
        // list.
        for (int i = chest.getContainerSize() - 1; i >= 0; i--) {
            ItemStack chestSlot = chest.getItem(i);
            if (chestSlot.isEmpty() || isItemLocked(chestSlot)) continue;
            
            if (isShulkerBox(chestSlot)) {
                // Shulker boxes in the chest are raided item by item instead of being moved whole.
                if (robNestedShulker(chestSlot, heldItems, isBulk, player)) changed = true;
            } else {
                // Bulk mode takes everything that fits; single mode only adds kinds the held
                // shulker already contains.
                if (isBulk || listHasMatch(heldItems, chestSlot)) {
                    int initialCount = chestSlot.getCount();
                    ItemStack orig = chestSlot.copy();
                    if (shoveIntoList(chestSlot, heldItems)) {
                        changed = true;
                        if (initialCount > chestSlot.getCount()) fireParticleCannon(player, orig, initialCount - chestSlot.getCount(), false);
                    }
                }
            }
        }

        if (changed) {
            heldShulker.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(heldItems));
            player.inventoryMenu.broadcastChanges();
        }
        return changed;
    }

    /**
     * Pulls from a shulker item inside the chest into the held shulker's list and writes the
     * nested contents back when changed. Shulker boxes nested inside it are skipped.
     */
    private static boolean robNestedShulker(ItemStack nestedShulker, NonNullList<ItemStack> heldItems, boolean isBulk, Player player) {
        ItemContainerContents contents = nestedShulker.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        if (contents.equals(ItemContainerContents.EMPTY)) return false;
        NonNullList<ItemStack> nestedItems = NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(nestedItems);
        boolean changed = false;

        for (int i = nestedItems.size() - 1; i >= 0; i--) {
            ItemStack nStack = nestedItems.get(i);
            if (nStack.isEmpty() || isShulkerBox(nStack)) continue;
            if (isBulk || listHasMatch(heldItems, nStack)) {
                int initialCount = nStack.getCount();
                ItemStack orig = nStack.copy();
                if (shoveIntoList(nStack, heldItems)) {
                    changed = true;
                    if (initialCount > nStack.getCount()) fireParticleCannon(player, orig, initialCount - nStack.getCount(), false);
                }
            }
        }
        if (changed) nestedShulker.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nestedItems));
        return changed;
    }

    /**
     * Looks one level into shulker boxes, so a match found only inside a shulker still counts.
     */
    public static boolean chestHasMatch(Container chest, ItemStack template) {
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack slot = chest.getItem(i);
            if (!slot.isEmpty() && areItemsIdentical(slot, template)) return true;
            if (isShulkerBox(slot)) {
                ItemContainerContents contents = slot.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
                NonNullList<ItemStack> nestedItems = NonNullList.withSize(27, ItemStack.EMPTY);
                contents.copyInto(nestedItems);
                if (listHasMatch(nestedItems, template)) return true;
            }
        }
        return false;
    }

    /**
     * Skips empty entries and stops at the first identical stack.
     */
    private static boolean listHasMatch(NonNullList<ItemStack> list, ItemStack target) {
        for (ItemStack stack : list) if (!stack.isEmpty() && areItemsIdentical(stack, target)) return true;
        return false;
    }

    /**
     * Same first-fit filling as stuffIntoShulkerItem, but with no lock checks on the target list.
     */
    private static boolean shoveIntoList(ItemStack stackToMove, NonNullList<ItemStack> targetList) {
        boolean changed = false;
        for (int j = 0; j < targetList.size() && !stackToMove.isEmpty(); j++) {
            ItemStack hSlot = targetList.get(j);
            if (hSlot.isEmpty()) {
                targetList.set(j, stackToMove.copy());
                gonelol(stackToMove);
                changed = true;
            } else if (areItemsIdentical(hSlot, stackToMove)) {
                int move = Math.min(stackToMove.getCount(), hSlot.getMaxStackSize() - hSlot.getCount());
                if (move > 0) {
                    hSlot.grow(move);
                    stackToMove.shrink(move);
                    changed = true;
                }
            }
        }
        return changed;
    }

    // --- DYNAMIC STORAGE HELPERS ---
    public static List<BlockPos> findNearbyContainerPositions(Level level, BlockPos center, int radius) {
        List<BlockPos> result = new ArrayList<>();
        // Shifting right by 4 floors to the chunk coordinate, negatives included. Example: center
        // x −5 with radius 10 spans −15>>4 = −1 to 5>>4 = 0.
        int minChunkX = (center.getX() - radius) >> 4;
        int maxChunkX = (center.getX() + radius) >> 4;
        int minChunkZ = (center.getZ() - radius) >> 4;
        int maxChunkZ = (center.getZ() + radius) >> 4;
        // The squared radius is a double, so the comparison can't overflow for large radii.
        double radiusSq = (double) radius * radius;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // Only loaded chunks are read, so containers in unloaded chunks are missed, not
                // loaded.
                if (level.hasChunk(cx, cz)) {
                    LevelChunk chunk = level.getChunk(cx, cz);
                    for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
                        BlockPos pos = entry.getKey();
                        // distSqr measures in 3D, so the search area is a sphere inside the
                        // chunk-aligned box.
                        if (pos.distSqr(center) <= radiusSq) {
                            if (entry.getValue() instanceof Container) {
                                // Stores an immutable copy of each position for callers to keep.
                                result.add(pos.immutable());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts top-level slots only, locked stacks included, and does not look inside shulker boxes.
     */
    public static int countInContainer(Container chest, ItemStack template) {
        int count = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack s = chest.getItem(i);
            if (!s.isEmpty() && areItemsIdentical(s, template)) count += s.getCount();
        }
        return count;
    }

    public static int countInInventory(Player player, ItemStack template) {
        int count = 0;
        // Covers every slot the inventory reports, not only the 36 main slots used elsewhere.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty() && areItemsIdentical(s, template)) count += s.getCount();
        }
        return count;
    }

    /**
     * Removes items from the chest without handing them anywhere, first slot first. Example: 100
     * requested from slots holding 64 and 50 takes 64, then 36, returns 100 and leaves 14.
     */
    public static int withdrawExactAmount(Container chest, ItemStack template, int amount) {
        int remaining = amount;
        for (int i = 0; i < chest.getContainerSize() && remaining > 0; i++) {
            ItemStack slotStack = chest.getItem(i);
            // --- SAFETY NET ---
            if (isItemLocked(slotStack)) continue;
            
            if (!slotStack.isEmpty() && areItemsIdentical(slotStack, template)) {
                int take = Math.min(remaining, slotStack.getCount());
                slotStack.shrink(take);
                if (slotStack.isEmpty()) {
                    // Writes EMPTY back when a slot is used up instead of leaving a zero-count
                    // stack.
                    chest.setItem(i, ItemStack.EMPTY);
                }
                remaining -= take;
            }
        }
        return amount - remaining;
    }

    /**
     * Two passes: first top up existing unlocked matching stacks, then fill empty slots accepted
     * by canPlaceItem, each new stack capped at the template's max. Example: 100 into a chest with
     * one stack of 40 (max 64) adds 24, then 64, then 12. Returns the amount placed; any shortfall
     * means the chest ran out of room.
     */
    public static int depositExactAmount(Container chest, ItemStack template, int amount) {
        int remaining = amount;
        for (int i = 0; i < chest.getContainerSize() && remaining > 0; i++) {
            ItemStack slotStack = chest.getItem(i);
            // Never top up locked stacks
            if (isItemLocked(slotStack)) continue;

            if (!slotStack.isEmpty() && areItemsIdentical(slotStack, template)) {
                int space = slotStack.getMaxStackSize() - slotStack.getCount();
                int add = Math.min(remaining, space);
                if (add > 0) {
                    slotStack.grow(add);
                    remaining -= add;
                }
            }
        }
        for (int i = 0; i < chest.getContainerSize() && remaining > 0; i++) {
            ItemStack slotStack = chest.getItem(i);
            if (slotStack.isEmpty() && chest.canPlaceItem(i, template)) {
                int add = Math.min(remaining, template.getMaxStackSize());
                // Each new stack is a copy of the template, so it keeps the template's components.
                ItemStack newStack = template.copy();
                newStack.setCount(add);
                chest.setItem(i, newStack);
                remaining -= add;
            }
        }
        return amount - remaining;
    }

    /**
     * Shrinks matching unlocked stacks in place, lowest slot first, and returns how many were
     * removed, which can be less than asked.
     */
    public static int removeFromInventory(Player player, ItemStack template, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            // --- SAFETY NET ---
            if (isItemLocked(s)) continue;
            
            if (!s.isEmpty() && areItemsIdentical(s, template)) {
                int take = Math.min(remaining, s.getCount());
                s.shrink(take);
                remaining -= take;
            }
        }
        return amount - remaining;
    }

    /**
     * Adds to one slot only: an empty slot takes up to the template's max stack, a matching stack
     * up to its free space, and any other item takes nothing. Example: a slot of 50 torches asked
     * for 30 gets 14.
     */
    public static int restockInventorySlot(Player player, int inventorySlot, ItemStack template, int amount) {
        ItemStack current = player.getInventory().getItem(inventorySlot);
        int space;
        if (current.isEmpty()) {
            space = template.getMaxStackSize();
        } else if (areItemsIdentical(current, template)) {
            space = current.getMaxStackSize() - current.getCount();
        } else {
            return 0;
        }
        int toAdd = Math.min(amount, space);
        // A full slot or a zero amount returns before anything is written.
        if (toAdd <= 0) return 0;
        if (current.isEmpty()) {
            ItemStack newStack = template.copy();
            newStack.setCount(toAdd);
            player.getInventory().setItem(inventorySlot, newStack);
        } else {
            current.grow(toAdd);
        }
        return toAdd;
    }
}
