package com.obritia.punchtodeposit;

import com.obritia.punchtodeposit.logic.StorageHandler;
import com.obritia.punchtodeposit.network.ModPackets;

import eu.midnightdust.lib.config.MidnightConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class PunchToDeposit implements ModInitializer {
    @Override
    public void onInitialize() {
        // boot up MidnightConfig so the config file gets generated
        MidnightConfig.init("punchtodeposit", PunchToDepositConfig.class);
        registerPayloads();
        registerNetworkReceivers();
    }

    private void registerPayloads() {
        // formally register our network packets so the server knows how to read/write them
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.DepositPayload.TYPE, ModPackets.DepositPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.WithdrawPayload.TYPE, ModPackets.WithdrawPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ModPackets.TransferSyncPayload.TYPE, ModPackets.TransferSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.ToggleItemLockPayload.TYPE, ModPackets.ToggleItemLockPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.DepositEntityPayload.TYPE, ModPackets.DepositEntityPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ModPackets.WithdrawEntityPayload.TYPE, ModPackets.WithdrawEntityPayload.CODEC);
    }

    private void registerNetworkReceivers() {
        // listen for when a player taps a block and wants to put items into it
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.DepositPayload.TYPE, (payload, context) -> {
            // packet handlers run off the server thread, so the work hops onto it before touching
            // the world or inventories.
            context.server().execute(() -> {
                Player player = context.player();
                // client-sent positions are checked against reach with one extra block of slack;
                // out-of-range punches are dropped silently.
                if (!player.canInteractWithBlock(payload.pos(), 1.0)) return;
                Container container = StorageHandler.sniffOutContainer(player.level(), payload.pos(), player);
                // lock in whatever they're holding right as they punch
                ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();

                performCoreDeposit(player, container, payload.pos(), template, payload.isBulk());
            });
        });

        // listen for when a player taps a block and wants to grab stuff out of it
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.WithdrawPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                if (!player.canInteractWithBlock(payload.pos(), 1.0)) return;
                Container container = StorageHandler.sniffOutContainer(player.level(), payload.pos(), player);
                // lock in whatever they're holding right as they punch
                ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();

                performCoreWithdraw(player, container, payload.pos(), template, payload.isBulk());
            });
        });

        // same logic for entities that are containers, like chest minecarts
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.DepositEntityPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                // the id may resolve to nothing; the instanceof test also rejects null, so a
                // missing entity does nothing.
                Entity entity = player.level().getEntity(payload.entityId());
                if (entity instanceof Container container && player.canInteractWithEntity(entity, 3.0)) {
                    ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                    performCoreDeposit(player, container, entity.blockPosition(), template, payload.isBulk());
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.WithdrawEntityPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                Entity entity = player.level().getEntity(payload.entityId());
                if (entity instanceof Container container && player.canInteractWithEntity(entity, 3.0)) {
                    ItemStack template = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
                    performCoreWithdraw(player, container, entity.blockPosition(), template, payload.isBulk());
                }
            });
        });

        // listen for when a player wants to lock or unlock an item
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.ToggleItemLockPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                Player player = context.player();
                AbstractContainerMenu menu = player.containerMenu;
                // the slot id comes from the client, so it is bounded to the open menu before any
                // lookup.
                if (payload.slotId() < 0 || payload.slotId() >= menu.slots.size()) return;
                Slot targetSlot = menu.getSlot(payload.slotId());
                ItemStack targetStack = targetSlot.getItem();

                if (!targetStack.isEmpty()) {
                    // toggle the lock flag stored in the item's custom data component
                    net.minecraft.world.item.component.CustomData customData = targetStack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY);
                    // the tag is edited as a copy and written back, so the shared component value
                    // is never mutated in place.
                    net.minecraft.nbt.CompoundTag tag = customData.copyTag();

                    if (tag.getBoolean("ptd_locked").orElse(false)) {
                        tag.remove("ptd_locked");
                    } else {
                        tag.putBoolean("ptd_locked", true);
                    }

                    // an empty tag drops the component entirely, so an unlocked stack matches one
                    // that was never locked.
                    if (tag.isEmpty()) {
                        targetStack.remove(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
                    } else {
                        targetStack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
                    }

                    targetSlot.setChanged();
                }
            });
        });
    }

    // the heavy lifter shared by both block and entity deposits
    private void performCoreDeposit(Player player, Container container, BlockPos pos, ItemStack template, boolean isBulk) {
        // no container found at the target means no change and no sound.
        if (container == null) return;

        boolean changed = false;
        ItemStack heldItem = player.getItemInHand(InteractionHand.MAIN_HAND);

        if (isBulk) {
            if (template.isEmpty() && PunchToDepositConfig.allowEmptyHand) {
                // if config allows, a bare fist shoves the whole inventory into the container
                changed = StorageHandler.yeetInventoryToChest(player, container);
            } else if (StorageHandler.isShulkerBox(heldItem)) {
                changed = StorageHandler.unloadHeldShulker(heldItem, container, player, false);
            } else {
                // the count lets keepHand spare the held stack only when another matching stack
                // exists; with just one, the held stack is deposited.
                int matchingStacks = countMatchingStacks(player, template);
                changed = processInventoryDeposit(player, container, heldItem, template, matchingStacks);
            }
        } else {
            if (template.isEmpty() && PunchToDepositConfig.allowEmptyHand) {
                // a bare fist does a smart dump into this container
                changed = StorageHandler.smartDumpInventory(player, container);
            } else if (!heldItem.isEmpty() && StorageHandler.areItemsIdentical(heldItem, template)) {
                if (StorageHandler.isShulkerBox(heldItem)) {
                    changed = StorageHandler.unloadHeldShulker(heldItem, container, player, true);
                } else {
                    changed = processSingleDeposit(player, container, heldItem, template);
                }
            }
        }

        // marking and sound happen only when something actually moved.
        if (changed) {
            container.setChanged();
            StorageHandler.bopAudio(player.level(), pos, true, isBulk);
        }
    }

    // the heavy lifter shared by both block and entity withdraws
    private void performCoreWithdraw(Player player, Container container, BlockPos pos, ItemStack template, boolean isBulk) {
        if (container == null) return;

        boolean changed = false;
        ItemStack heldItem = player.getItemInHand(InteractionHand.MAIN_HAND);

        if (template.isEmpty() && PunchToDepositConfig.allowEmptyHand) {
            changed = StorageHandler.performEmptyHandWithdraw(player, container, isBulk);
        } else if (!template.isEmpty() && StorageHandler.areItemsIdentical(heldItem, template)) {
            if (StorageHandler.isShulkerBox(heldItem)) {
                changed = StorageHandler.absorbIntoHeldShulker(heldItem, container, player, isBulk);
            } else {
                changed = StorageHandler.yoinkFromChest(player, player.level(), container, template, isBulk);
            }
        }

        if (changed) {
            container.setChanged();
            StorageHandler.bopAudio(player.level(), pos, false, isBulk);
        }
    }

    private int countMatchingStacks(Player player, ItemStack template) {
        int count = 0;
        // slots 0 to 35 are the main inventory and hotbar; armor and offhand are not counted.
        for (int p = 0; p < 36; p++) {
            ItemStack invStack = player.getInventory().getItem(p);
            if (!invStack.isEmpty() && StorageHandler.areItemsIdentical(invStack, template)) {
                count++;
            }
        }
        return count;
    }

    private boolean processInventoryDeposit(Player player, Container container, ItemStack heldItem, ItemStack template, int matchingStacks) {
        boolean changed = false;
        for (int p = 0; p < 36; p++) {
            ItemStack playerStack = player.getInventory().getItem(p);
            if (!playerStack.isEmpty() && StorageHandler.areItemsIdentical(playerStack, template)) {
                // skip the held item stack if they explicitly wanted it to stick around
                if (PunchToDepositConfig.keepHand && matchingStacks > 1 && playerStack == heldItem) continue;

                if (StorageHandler.attemptDeposit(container, playerStack, true, player)) changed = true;
            } else if (StorageHandler.isShulkerBox(playerStack)) {
                if (StorageHandler.drainShulker(playerStack, template, container, player)) changed = true;
            }
        }
        return changed;
    }

    private boolean processSingleDeposit(Player player, Container container, ItemStack heldItem, ItemStack template) {
        // searches for other stacks of this item first to keep the held stack in hand
        if (PunchToDepositConfig.keepHand) {
            for (int p = 0; p < 36; p++) {
                ItemStack invStack = player.getInventory().getItem(p);
                if (invStack != heldItem && !invStack.isEmpty() && StorageHandler.areItemsIdentical(invStack, template)) {
                    // stops at the first other stack the container accepts; the held stack is used
                    // only if none do.
                    if (StorageHandler.attemptDeposit(container, invStack, false, player)) { return true; }
                }
            }
        }
        return StorageHandler.attemptDeposit(container, heldItem, false, player);
    }
}
