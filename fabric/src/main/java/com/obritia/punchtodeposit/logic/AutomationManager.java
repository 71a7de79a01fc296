/*
 * Keeps server-side, per-player automation state: slot restock rules and an undo history, both
 * keyed by player UUID, plus one list of pending chest-lid closes shared by every player and
 * level. toggleRestockSlot records item templates that tickRestock later refills from nearby
 * containers. Each successful refill opens the container's lid and schedules a close, which
 * tickChestCloses performs after its countdown. recordAction pushes transfers that undo pops and
 * reverses. findChests reports which nearby containers hold the held item. onPlayerDisconnect
 * drops the per-player maps but leaves pending closes to run out.
 */
package com.obritia.punchtodeposit.logic;

import com.obritia.punchtodeposit.PunchToDepositConfig;
import com.obritia.punchtodeposit.network.ModPackets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Only static state and methods; the private constructor blocks creating instances.
 */
public class AutomationManager {

    private AutomationManager() {}

    // ==========================================
    // CHEST AUTO-CLOSE ANIMATION
    // ==========================================
    
    public static class PendingChestClose {
        public final ServerLevel level;
        public final BlockPos pos;
        /**
         * Captured when the close is scheduled and used only to pick the close sound. The lid
         * event itself reads the block state at close time.
         */
        public final Block block;
        /**
         * tickChestCloses lowers this by one per call, and scheduleChestClose resets it when the
         * same spot is scheduled again.
         */
        public int ticksLeft;

        public PendingChestClose(ServerLevel level, BlockPos pos, Block block, int ticksLeft) {
            this.level = level;
            this.pos = pos;
            this.block = block;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Shared by all players. scheduleChestClose keeps at most one entry per level and position.
     */
    private static final List<PendingChestClose> pendingCloses = new ArrayList<>();
    
    // ==========================================
    // AUTO RESTOCK
    // ==========================================
    
    private static final Map<UUID, Map<Integer, ItemStack>> restockRules = new HashMap<>();

    /**
     * Toggles the restock rule for an inventory slot.
     */
    public static void toggleRestockSlot(ServerPlayer player, int inventorySlot) {
        // 0-8 is the hotbar, 9-35 the main inventory.
        if (inventorySlot < 0 || inventorySlot > 35) return;

        // The per-player map is created even on a failed add, such as an empty slot, so a later
        // lookup finds an empty map instead of null.
        Map<Integer, ItemStack> rules = restockRules.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        
        if (rules.containsKey(inventorySlot)) {
            rules.remove(inventorySlot);
        } else {
            ItemStack current = player.getInventory().getItem(inventorySlot);
            if (current.isEmpty()) {
                player.sendSystemMessage(Component.literal("Hold an item in that slot first!"));
                return;
            }
            // A copy is stored, so later changes to the live slot stack leave the template, and so
            // the target item, unchanged.
            rules.put(inventorySlot, current.copy());
        }

        // Reached only after a real add or remove. The empty-slot path returns before it and sends
        // nothing.
        syncRestockMarks(player);
    }

    private static void syncRestockMarks(ServerPlayer player) {
        // Sends the full rule set each time, not a change. A player with no map gets an empty
        // list, which also covers every rule having been removed.
        Map<Integer, ItemStack> rules = restockRules.getOrDefault(player.getUUID(), Map.of());
        List<ModPackets.RestockEntry> entries = new ArrayList<>();
        for (Map.Entry<Integer, ItemStack> entry : rules.entrySet()) {
            entries.add(new ModPackets.RestockEntry(entry.getKey(), entry.getValue().copy()));
        }
        ServerPlayNetworking.send(player, new ModPackets.RestockMarksSyncPayload(entries));
    }

    /**
     * Sends a block event to the chest and, for a double chest, also to its partner half (the
     * neighbor on its connected side, of the same block with the same facing), so both lids move
     * together. Air is skipped.
     */
    private static void applyChestEvent(ServerLevel level, BlockPos pos, BlockState state, int id, int param) {
        // Skips a position whose block has since become air, for example a chest broken before its
        // scheduled close.
        if (state.isAir()) return;
        level.blockEvent(pos, state.getBlock(), id, param);
        
        // Sync lid state for the other half of double chests
        if (state.hasProperty(ChestBlock.TYPE) && 
            state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            
            // All four horizontal neighbours are scanned, but only the one in the connected
            // direction can match. The loop stops after the partner half gets the event.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = pos.relative(dir);
                BlockState neighborState = level.getBlockState(neighborPos);
                
                // The partner must be the same block with a chest type, on the side this half
                // points to.
                if (dir == ChestBlock.getConnectedDirection(state) &&
                    neighborState.getBlock() == state.getBlock() && 
                    neighborState.hasProperty(ChestBlock.TYPE)) {
                    
                    // They must face the same way to be part of the same double chest
                    if (neighborState.getValue(ChestBlock.FACING) == 
                        state.getValue(ChestBlock.FACING)) {
                        
                        level.blockEvent(neighborPos, neighborState.getBlock(), id, param);
                        break;
                    }
                }
            }
        }
    }

    public static void tickRestock(ServerPlayer player) {
        // Uses get rather than computeIfAbsent, so ticking a player without rules creates no
        // state.
        Map<Integer, ItemStack> rules = restockRules.get(player.getUUID());
        if (rules == null || rules.isEmpty()) return;

        // Iterates over a snapshot of the entries rather than the live map.
        for (Map.Entry<Integer, ItemStack> entry : new ArrayList<>(rules.entrySet())) {
            int slot = entry.getKey();
            ItemStack template = entry.getValue();

            ItemStack current = player.getInventory().getItem(slot);
            // A slot holding some other item is left alone. Only an empty slot or one with the
            // identical item is refilled.
            if (!current.isEmpty() && !StorageHandler.areItemsIdentical(current, template)) continue;

            int have    = current.isEmpty() ? 0 : current.getCount();
            // Refill aims at a full stack. For example, a template with max size 64 and 40 in the
            // slot gives missing = 24, and a full slot is skipped.
            int missing = template.getMaxStackSize() - have;
            if (missing <= 0) continue;

            // A radius of 0 means the server's view distance, as in findChests.
            int radius = PunchToDepositConfig.restockRadius;
            // For example, a view distance of 10 chunks gives a search radius of 160. The search
            // runs again for each slot that still needs items.
            if (radius == 0) radius = player.level().getServer().getPlayerList().getViewDistance() * 16;
            List<BlockPos> positions = StorageHandler.findNearbyContainerPositions(
                    player.level(), player.blockPosition(), radius);

            int stillMissing = missing;
            for (BlockPos pos : positions) {
                if (stillMissing <= 0) break;
                Container container = StorageHandler.sniffOutContainer(player.level(), pos, player);
                if (container == null) continue;
                
                // Takes at most the remaining shortfall from this container. The slot may still
                // accept fewer than that.
                int withdrawn = StorageHandler.withdrawExactAmount(container, template, stillMissing);
                if (withdrawn > 0) {
                    container.setChanged();
                    int added = StorageHandler.restockInventorySlot(player, slot, template, withdrawn);
                    
                    // Put back whatever did not fit into the slot
                    if (added < withdrawn) {
                        // For example, with stillMissing 24, withdrawn 24 and added 20, the 4
                        // extra go back into the same container and 4 are still sought from the
                        // next one.
                        int deficit = withdrawn - added;
                        StorageHandler.depositExactAmount(container, template, deficit);
                    }
                    // Only items that actually reached the slot count toward the shortfall, so
                    // returned items are looked for elsewhere.
                    stillMissing -= added;
                    
                    // Sound, particles and the lid animation run only when this container really
                    // supplied items.
                    if (added > 0) {
                        StorageHandler.bopAudio(player.level(), pos, false, false);
                        StorageHandler.fireParticleCannon(player, template, added, false);
                        
                        if (player.level() instanceof ServerLevel serverLevel) {
                            BlockState state = serverLevel.getBlockState(pos);
                            applyChestEvent(serverLevel, pos, state, 1, 1); // Open lid
                            
                            SoundEvent openSound = state.getBlock() instanceof EnderChestBlock 
                                    ? SoundEvents.ENDER_CHEST_OPEN 
                                    : SoundEvents.CHEST_OPEN;
                            
                            // Pitch varies randomly between 0.9 and 1.0.
                            serverLevel.playSound(null, pos, openSound, SoundSource.BLOCKS, 0.5F, (float)Math.random() * 0.1F + 0.9F);
                            // Refilling from the same chest again within 10 ticks resets its
                            // countdown, so the lid stays open instead of closing twice.
                            scheduleChestClose(serverLevel, pos, state.getBlock(), 10);
                        }
                    }
                }
            }
        }
    }
    
    // ==========================================
    // CHEST ANIMATION METHODS
    // ==========================================

    public static void scheduleChestClose(ServerLevel level, BlockPos pos, Block block, int delay) {
        // Matches on position and on the same level instance, so the same coordinates in two
        // dimensions stay separate entries.
        for (PendingChestClose p : pendingCloses) {
            if (p.pos.equals(pos) && p.level == level) {
                p.ticksLeft = delay;
                return;
            }
        }
        // An immutable copy is stored, since a caller's position object may be mutable and change
        // later.
        pendingCloses.add(new PendingChestClose(level, pos.immutable(), block, delay));
    }

    public static void tickChestCloses() {
        if (pendingCloses.isEmpty()) return;
        
        // Each call lowers every countdown by one. A delay of 10 closes on the tenth call, and a
        // delay of 0 or less closes on the next one.
        pendingCloses.removeIf(p -> {
            p.ticksLeft--;
            if (p.ticksLeft <= 0) {
                // The current state is read, so a chest replaced by air gets no lid event, though
                // the close sound still plays.
                BlockState state = p.level.getBlockState(p.pos);
                applyChestEvent(p.level, p.pos, state, 1, 0); // Close lid
                
                SoundEvent closeSound = p.block instanceof EnderChestBlock 
                        ? SoundEvents.ENDER_CHEST_CLOSE 
                        : SoundEvents.CHEST_CLOSE;
                
                p.level.playSound(null, p.pos, closeSound, SoundSource.BLOCKS, 0.5F, (float)Math.random() * 0.1F + 0.9F);
                return true;
            }
            return false;
        });
    }

    // ==========================================
    // UNDO SYSTEM
    // ==========================================

    private record UndoRecord(BlockPos pos, ItemStack template, int amount, boolean wasDeposit) {}

    /**
     * The newest record sits at the head of each deque.
     */
    private static final Map<UUID, Deque<UndoRecord>> undoHistory = new HashMap<>();

    public static void recordAction(ServerPlayer player, BlockPos pos, ItemStack template, int amount, boolean wasDeposit) {
        // Nothing is recorded when undo is disabled or the transfer moved no items.
        if (!PunchToDepositConfig.enableUndo || amount <= 0) return;
        // After each push, the oldest entries are dropped past the depth limit. With depth 3, a
        // fourth action evicts the first one, and a depth of 0 or less keeps nothing.
        Deque<UndoRecord> stack = undoHistory.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        stack.push(new UndoRecord(pos.immutable(), template.copy(), amount, wasDeposit));
        while (stack.size() > PunchToDepositConfig.undoHistoryDepth) stack.removeLast();
    }

    public static void undo(ServerPlayer player) {
        Deque<UndoRecord> stack = undoHistory.get(player.getUUID());
        if (stack == null || stack.isEmpty()) {
            player.sendSystemMessage(Component.literal("Nothing to undo"));
            return;
        }
        
        // The record is popped before any check, so an undo that then fails still removes it from
        // the history.
        UndoRecord record = stack.pop();
        Container container = StorageHandler.sniffOutContainer(player.level(), record.pos(), player);
        if (container == null) {
            player.sendSystemMessage(Component.literal("Undo failed: chest is gone"));
            return;
        }

        if (record.wasDeposit()) {
            // Only an exact full reversal is allowed. If the container now holds fewer matching
            // items than were deposited, nothing is moved.
            int available = StorageHandler.countInContainer(container, record.template());
            if (available < record.amount()) {
                player.sendSystemMessage(Component.literal("Undo failed: chest contents changed since then"));
                return;
            }
            int withdrawn = StorageHandler.withdrawExactAmount(container, record.template(), record.amount());
            ItemStack toGive = record.template().copy();
            toGive.setCount(withdrawn);
            // Items that do not fit in the inventory are dropped at the player instead of being
            // lost.
            if (!player.getInventory().add(toGive)) player.drop(toGive, false);
            container.setChanged();
            player.sendSystemMessage(Component.literal("Undid deposit: " + withdrawn + "x " + record.template().getHoverName().getString()));
        } else {
            int have = StorageHandler.countInInventory(player, record.template());
            // A withdraw is undone only if the player still holds the full amount.
            if (have < record.amount()) {
                player.sendSystemMessage(Component.literal("Undo failed: you no longer have those items"));
                return;
            }
            int removed = StorageHandler.removeFromInventory(player, record.template(), record.amount());
            
            // Count how many items actually fit in the container
            int deposited = StorageHandler.depositExactAmount(container, record.template(), removed);
            
            // Give items that did not fit back to the player
            if (deposited < removed) {
                ItemStack leftover = record.template().copy();
                leftover.setCount(removed - deposited);
                if (!player.getInventory().add(leftover)) player.drop(leftover, false);
            }
            container.setChanged();
            player.sendSystemMessage(Component.literal("Undid withdraw: " + deposited + "x " + record.template().getHoverName().getString()));
        }
    }

    // ==========================================
    // CHEST FINDER
    // ==========================================

    public static void findChests(ServerPlayer player) {
        // Returns with no reply at all when the finder is disabled.
        if (!PunchToDepositConfig.enableChestFinder) return;
        
        ItemStack held = player.getMainHandItem();
        
        if (held.isEmpty()) {
            // An empty hand still gets a reply, carrying no item and no positions.
            ServerPlayNetworking.send(player, new ModPackets.ChestFinderResultPayload(ItemStack.EMPTY, List.of(), List.of()));
            return;
        }
        
        // A radius of 0 means the server's view distance
        int radius = PunchToDepositConfig.chestFinderRadius;
        if (radius == 0) radius = player.level().getServer().getPlayerList().getViewDistance() * 16;
        
        List<BlockPos> positions = StorageHandler.findNearbyContainerPositions(player.level(), player.blockPosition(), radius);
        List<BlockPos> matchPositions = new ArrayList<>();
        // Kept in step with matchPositions. Index i holds the count of the held item in container
        // i.
        List<Integer> matchCounts = new ArrayList<>();
        
        for (BlockPos pos : positions) {
            Container container = StorageHandler.sniffOutContainer(player.level(), pos, player);
            if (container == null) continue;
            int count = StorageHandler.countInContainer(container, held);
            if (count > 0) { matchPositions.add(pos); matchCounts.add(count); }
        }
        
        ServerPlayNetworking.send(player, new ModPackets.ChestFinderResultPayload(held.copy(), matchPositions, matchCounts));
    }

    // ==========================================
    // CLEANUP
    // ==========================================

    public static void onPlayerDisconnect(ServerPlayer player) {
        // Only the per-player maps are cleared. Scheduled lid closes are tied to positions, not
        // players, so they still finish.
        restockRules.remove(player.getUUID());
        undoHistory.remove(player.getUUID());
    }
}
