/*
 * Server-side setup that loads the config, registers the mod's payload types and attaches packet
 * receivers plus tick and disconnect hooks. Each deposit or withdraw packet is moved onto the
 * server thread, checked against the player's reach to the block or entity, resolved to a
 * Container and handed to performCoreDeposit or performCoreWithdraw along with a copy of the
 * main-hand stack as the template. Those two methods choose a strategy from the bulk flag, the
 * empty-hand setting and whether the held item is a shulker box, and collect a changed flag that
 * decides whether the container is marked dirty and a sound plays. Single, non-bulk moves are
 * measured by counting the template item in the player's inventory before and after, and the
 * difference goes to AutomationManager.recordAction.
 */
package com.obritia.punchtodeposit;

import com.obritia.punchtodeposit.logic.AutomationManager;
import com.obritia.punchtodeposit.logic.StorageHandler;
import com.obritia.punchtodeposit.network.ModPackets;

import eu.midnightdust.lib.config.MidnightConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class PunchToDeposit implements ModInitializer {

    /**
     * Server ticks counted since startup; the tick hook takes it modulo the restock interval to
     * space out restock passes.
     */
    private int tickCounter = 0;

    @Override
    public void onInitialize() {
        // Runs before anything else so the static config fields hold loaded values before any
        // handler reads them.
        MidnightConfig.init("punchtodeposit", PunchToDepositConfig.class);

        // Payload types are registered ahead of the receivers that are keyed by those same types.
        registerPayloads();
        registerNetworkReceivers();
        registerAutomationHooks();
    }

    private void registerAutomationHooks() {
        // Every server tick advances chest closes; auto-restock only runs at the configured interval.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;
            AutomationManager.tickChestCloses();
            if (!PunchToDepositConfig.enableAutoRestock) return;
            // Restock runs only on ticks that are multiples of the interval: with 20, ticks 20, 40
            // and 60 pass, while 21 to 39 return early. Math.max keeps the divisor at least 1, so
            // a zero interval cannot cause a modulo by zero.
            if (tickCounter % Math.max(PunchToDepositConfig.restockCheckIntervalTicks, 1) != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                AutomationManager.tickRestock(player);
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                AutomationManager.onPlayerDisconnect(handler.getPlayer())
        );
    }

    private void registerPayloads() {
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.DepositPayload.TYPE, ModPackets.DepositPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.WithdrawPayload.TYPE, ModPackets.WithdrawPayload.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(ModPackets.TransferSyncPayload.TYPE, ModPackets.TransferSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.ToggleItemLockPayload.TYPE, ModPackets.ToggleItemLockPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.DepositEntityPayload.TYPE, ModPackets.DepositEntityPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.WithdrawEntityPayload.TYPE, ModPackets.WithdrawEntityPayload.CODEC);

        PayloadTypeRegistry.serverboundPlay().register(ModPackets.MarkRestockSlotPayload.TYPE, ModPackets.MarkRestockSlotPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ModPackets.RestockMarksSyncPayload.TYPE, ModPackets.RestockMarksSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.UndoPayload.TYPE, ModPackets.UndoPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.FindChestPayload.TYPE, ModPackets.FindChestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ModPackets.ChestFinderResultPayload.TYPE, ModPackets.ChestFinderResultPayload.CODEC);
        // Hello is registered in both directions, so the same type and codec serve
        // client-to-server and server-to-client.
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.HelloPayload.TYPE, ModPackets.HelloPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ModPackets.HelloPayload.TYPE, ModPackets.HelloPayload.CODEC);
    }

    private void registerNetworkReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.DepositPayload.TYPE, (payload, context) -> {
            // Receivers are not run on the server thread, so world and inventory work is queued
            // through execute.
            context.server().execute(() -> {
                Player player = context.player();
                // The position comes from the client, so a block outside the player's reach plus a
                // 1.0 margin is ignored.
                if (!player.canInteractWithBlock(payload.pos(), 1.0)) return;
                Container container = StorageHandler.sniffOutContainer(player.level(), payload.pos(), player);
                // A copy is used so the item being matched stays fixed even as the held stack is
                // shrunk during the transfer.
                ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                StorageHandler.runWithParticleTarget(payload.pos(), () ->
                        performCoreDeposit(player, container, payload.pos(), template, payload.isBulk()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.WithdrawPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                if (!player.canInteractWithBlock(payload.pos(), 1.0)) return;
                Container container = StorageHandler.sniffOutContainer(player.level(), payload.pos(), player);
                ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                StorageHandler.runWithParticleTarget(payload.pos(), () ->
                        performCoreWithdraw(player, container, payload.pos(), template, payload.isBulk(), payload.withdrawOne()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.DepositEntityPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                // An unknown id gives null and a non-Container entity fails the instanceof, so
                // both cases drop the packet silently; entities get a 3.0 reach margin.
                Entity entity = player.level().getEntity(payload.entityId());
                if (entity instanceof Container container && player.canInteractWithEntity(entity, 3.0)) {
                    ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                    StorageHandler.runWithParticleTarget(entity.blockPosition(), () ->
                            performCoreDeposit(player, container, entity.blockPosition(), template, payload.isBulk()));
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.WithdrawEntityPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                Entity entity = player.level().getEntity(payload.entityId());
                if (entity instanceof Container container && player.canInteractWithEntity(entity, 3.0)) {
                    ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                    StorageHandler.runWithParticleTarget(entity.blockPosition(), () ->
                            performCoreWithdraw(player, container, entity.blockPosition(), template, payload.isBulk(), payload.withdrawOne()));
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.ToggleItemLockPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                int slotId = payload.slotId();
                // The slot index is client-supplied, so anything outside the open menu's slot list
                // is ignored.
                if (slotId < 0 || slotId >= player.containerMenu.slots.size()) return;
                Slot menuSlot = player.containerMenu.getSlot(slotId);
                ItemStack stack = menuSlot.getItem();

                if (!stack.isEmpty()) {
                    CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    // copyTag returns a separate tag, so edits only reach the item when written
                    // back below.
                    CompoundTag tag = customData.copyTag();

                    // A missing key reads as false, so the toggle sets the lock on unmarked items
                    // and removes the key from locked ones.
                    if (tag.getBoolean("ptd_locked").orElse(false)) {
                        tag.remove("ptd_locked");
                    } else {
                        tag.putBoolean("ptd_locked", true);
                    }

                    // When clearing the lock leaves nothing else, the component is removed
                    // entirely rather than stored empty, so the item carries no leftover custom
                    // data.
                    if (tag.isEmpty()) {
                        stack.remove(DataComponents.CUSTOM_DATA);
                    } else {
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    }

                    // Marks the slot changed so the edited stack is persisted and synced like any
                    // other slot change.
                    menuSlot.setChanged();
                }
            });
        });

        // Automation packets
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.MarkRestockSlotPayload.TYPE, (payload, context) ->
                context.server().execute(() ->
                        AutomationManager.toggleRestockSlot(context.player(), payload.inventorySlot())
                )
        );

        // Undo and chest finding carry no data; they run AutomationManager for the sending player
        // on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.UndoPayload.TYPE, (payload, context) ->
                context.server().execute(() -> AutomationManager.undo(context.player()))
        );

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.FindChestPayload.TYPE, (payload, context) ->
                context.server().execute(() -> AutomationManager.findChests(context.player()))
        );
    }

    /**
     * A null container means sniffOutContainer found no storage, so nothing happens. Bulk with an
     * empty hand moves the whole inventory, bulk with a held shulker unloads it, and other bulk
     * cases deposit every matching stack; non-bulk mirrors this with smartDumpInventory, a
     * single-shulker unload or a single deposit.
     */
    private void performCoreDeposit(Player player, Container container, BlockPos pos, ItemStack template, boolean isBulk) {
        if (container == null) return;

        boolean changed = false;
        // This is the live hand stack, distinct from the template copy, and is what the deposit
        // helpers actually shrink.
        ItemStack heldItem = player.getItemInHand(InteractionHand.MAIN_HAND);

        if (isBulk) {
            if (template.isEmpty() && PunchToDepositConfig.allowEmptyHand) {
                changed = StorageHandler.yeetInventoryToChest(player, container);
            } else if (StorageHandler.isShulkerBox(heldItem)) {
                changed = StorageHandler.unloadHeldShulker(heldItem, container, player, false);
            } else {
                int matchingStacks = countMatchingStacks(player, template);
                changed = processInventoryDeposit(player, container, heldItem, template, matchingStacks);
            }
        } else {
            if (template.isEmpty() && PunchToDepositConfig.allowEmptyHand) {
                changed = StorageHandler.smartDumpInventory(player, container);
            } else if (!heldItem.isEmpty() && StorageHandler.areItemsIdentical(heldItem, template)) {
                if (StorageHandler.isShulkerBox(heldItem)) {
                    changed = StorageHandler.unloadHeldShulker(heldItem, container, player, true);
                } else {
                    // The whole inventory is counted, not just the hand, so stacks taken from
                    // other slots under keepHand are included: 64 before and 24 after records 40
                    // moved as a deposit.
                    int before = StorageHandler.countInInventory(player, template);
                    changed = processSingleDeposit(player, container, heldItem, template);
                    if (changed && player instanceof ServerPlayer sp) {
                        int moved = before - StorageHandler.countInInventory(player, template);
                        if (moved > 0) {
                            AutomationManager.recordAction(sp, pos, template, moved, true);
                        }
                    }
                }
            }
        }

        // Only a real transfer marks the container dirty and plays the sound, so a failed punch
        // leaves the chest untouched.
        if (changed) {
            container.setChanged();
            StorageHandler.bopAudio(player.level(), pos, true, isBulk);
        }
    }

    private void performCoreWithdraw(Player player, Container container, BlockPos pos, ItemStack template, boolean isBulk, boolean withdrawOne) {
        if (container == null) return;

        boolean changed = false;
        ItemStack heldItem = player.getItemInHand(InteractionHand.MAIN_HAND);

        if (template.isEmpty() && PunchToDepositConfig.allowEmptyHand) {
            changed = StorageHandler.performEmptyHandWithdraw(player, container, isBulk);
        } else if (!template.isEmpty() && StorageHandler.areItemsIdentical(heldItem, template)) {
            if (StorageHandler.isShulkerBox(heldItem)) {
                changed = StorageHandler.absorbIntoHeldShulker(heldItem, container, player, isBulk);
            } else {
                int before = StorageHandler.countInInventory(player, template);
                if (withdrawOne) {
                    changed = StorageHandler.withdrawToPlayer(player, container, template, 1) > 0;
                } else {
                    changed = StorageHandler.yoinkFromChest(player, player.level(), container, template, isBulk);
                }
                if (changed && !isBulk && player instanceof ServerPlayer sp) {
                    // Gain is after minus before: holding 10 and withdrawing one gives 11 - 10 =
                    // 1, recorded as a withdrawal. Bulk withdrawals are never recorded.
                    int moved = StorageHandler.countInInventory(player, template) - before;
                    if (moved > 0) {
                        AutomationManager.recordAction(sp, pos, template, moved, false);
                    }
                }
            }
        }

        if (changed) {
            container.setChanged();
            StorageHandler.bopAudio(player.level(), pos, false, isBulk);
        }
    }

    /**
     * Slots 0 to 35 are the hotbar and main inventory, so armor and offhand stacks are not
     * counted.
     */
    private int countMatchingStacks(Player player, ItemStack template) {
        int count = 0;
        for (int p = 0; p < 36; p++) {
            ItemStack invStack = player.getInventory().getItem(p);
            if (!invStack.isEmpty() && StorageHandler.areItemsIdentical(invStack, template)) count++;
        }
        return count;
    }

    private boolean processInventoryDeposit(Player player, Container container, ItemStack heldItem, ItemStack template, int matchingStacks) {
        boolean changed = false;
        for (int p = 0; p < 36; p++) {
            ItemStack playerStack = player.getInventory().getItem(p);
            if (!playerStack.isEmpty() && StorageHandler.areItemsIdentical(playerStack, template)) {
                // The held stack, recognised by reference identity, is skipped only when keepHand
                // is on and another match exists. With three matching stacks including the hand,
                // two are deposited and the hand stays; with only the hand matching,
                // matchingStacks is 1 and it is deposited too.
                if ((!PunchToDepositConfig.keepHand || matchingStacks <= 1 || playerStack != heldItem) && StorageHandler.attemptDeposit(container, playerStack, true, player)) {
                    changed = true;
                }
            } else if (StorageHandler.isShulkerBox(playerStack)) {
                if (StorageHandler.drainShulker(playerStack, template, container, player)) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * With keepHand on, other matching stacks are tried first and the method returns at the first
     * one accepted; the held stack is tried only when none of them is.
     */
    private boolean processSingleDeposit(Player player, Container container, ItemStack heldItem, ItemStack template) {
        if (PunchToDepositConfig.keepHand) {
            for (int p = 0; p < 36; p++) {
                ItemStack invStack = player.getInventory().getItem(p);
                if (invStack != heldItem && !invStack.isEmpty() && StorageHandler.areItemsIdentical(invStack, template)) {
                    if (StorageHandler.attemptDeposit(container, invStack, false, player)) {
                        return true;
                    }
                }
            }
        }
        return StorageHandler.attemptDeposit(container, heldItem, false, player);
    }
}
