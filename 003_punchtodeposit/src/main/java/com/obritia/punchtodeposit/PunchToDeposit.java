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
    private int tickCounter = 0;

    @Override
    public void onInitialize() {
        MidnightConfig.init("punchtodeposit", PunchToDepositConfig.class);
        registerPayloads();
        registerNetworkReceivers();
        registerAutomationHooks();
    }

    private void registerAutomationHooks() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;
            AutomationManager.tickChestCloses();
            if (!PunchToDepositConfig.enableAutoRestock) return;
            if (tickCounter % Math.max(PunchToDepositConfig.restockCheckIntervalTicks, 1) != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                AutomationManager.tickRestock(player);
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                AutomationManager.onPlayerDisconnect(handler.getPlayer()));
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
    }

    private void registerNetworkReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.DepositPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                Container container = StorageHandler.sniffOutContainer(player.level(), payload.pos(), player);
                ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                StorageHandler.runWithParticleTarget(payload.pos(), () ->
                        performCoreDeposit(player, container, payload.pos(), template, payload.isBulk()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.WithdrawPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                Container container = StorageHandler.sniffOutContainer(player.level(), payload.pos(), player);
                ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                StorageHandler.runWithParticleTarget(payload.pos(), () ->
                        performCoreWithdraw(player, container, payload.pos(), template, payload.isBulk(), payload.withdrawOne()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.DepositEntityPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                Entity entity = player.level().getEntity(payload.entityId());
                if (entity instanceof Container container) {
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
                if (entity instanceof Container container) {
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
                if (slotId < 0 || slotId >= player.containerMenu.slots.size()) return;
                Slot menuSlot = player.containerMenu.getSlot(slotId);
                ItemStack stack = menuSlot.getItem();

                if (!stack.isEmpty()) {
                    CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    CompoundTag tag = customData.copyTag();

                    if (tag.getBoolean("ptd_locked").orElse(false)) {
                        tag.remove("ptd_locked");
                    } else {
                        tag.putBoolean("ptd_locked", true);
                    }

                    if (tag.isEmpty()) {
                        stack.remove(DataComponents.CUSTOM_DATA);
                    } else {
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    }

                    menuSlot.setChanged();
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.MarkRestockSlotPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> AutomationManager.toggleRestockSlot(context.player(), payload.hotbarSlot()));
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.UndoPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> AutomationManager.undo(context.player()));
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.FindChestPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> AutomationManager.findChests(context.player()));
        });
    }

    private void performCoreDeposit(Player player, Container container, BlockPos pos, ItemStack template, boolean isBulk) {
        if (container == null) return;
        boolean changed = false;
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
                    int before = StorageHandler.countInInventory(player, template);
                    changed = processSingleDeposit(player, container, heldItem, template);
                    if (changed && player instanceof ServerPlayer serverPlayer) {
                        int moved = before - StorageHandler.countInInventory(player, template);
                        if (moved > 0) AutomationManager.recordAction(serverPlayer, pos, template, moved, true);
                    }
                }
            }
        }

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
                if (changed && !isBulk && player instanceof ServerPlayer serverPlayer) {
                    int moved = StorageHandler.countInInventory(player, template) - before;
                    if (moved > 0) AutomationManager.recordAction(serverPlayer, pos, template, moved, false);
                }
            }
        }

        if (changed) {
            container.setChanged();
            StorageHandler.bopAudio(player.level(), pos, false, isBulk);
        }
    }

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
                if (PunchToDepositConfig.keepHand && matchingStacks > 1 && playerStack == heldItem) continue;
                if (StorageHandler.attemptDeposit(container, playerStack, true, player)) changed = true;
            } else if (StorageHandler.isShulkerBox(playerStack)) {
                if (StorageHandler.drainShulker(playerStack, template, container, player)) changed = true;
            }
        }
        return changed;
    }

    private boolean processSingleDeposit(Player player, Container container, ItemStack heldItem, ItemStack template) {
        if (PunchToDepositConfig.keepHand) {
            for (int p = 0; p < 36; p++) {
                ItemStack invStack = player.getInventory().getItem(p);
                if (invStack == heldItem || invStack.isEmpty()) continue;
                if (StorageHandler.areItemsIdentical(invStack, template)) {
                    if (StorageHandler.attemptDeposit(container, invStack, false, player)) return true;
                }
            }
        }
        return StorageHandler.attemptDeposit(container, heldItem, false, player);
    }
}
