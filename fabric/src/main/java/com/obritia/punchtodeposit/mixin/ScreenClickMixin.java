/*
 * Hooks container screen input and slot drawing to drive item locks and restock marks. A click
 * with the configured lock mouse button, or the item lock key, over a filled slot sends a lock
 * toggle with the slot's menu index, and consumes the event. The restock key over a player
 * inventory slot sends a mark request with the slot's inventory index. Drawing reads
 * `PunchtodepositClient.restockMarkedSlots`, keyed by inventory index, to tint marked slots and to
 * show the target item on empty marked slots.
 */
package com.obritia.punchtodeposit.mixin;

import com.obritia.punchtodeposit.PunchToDepositConfig;
import com.obritia.punchtodeposit.client.PunchtodepositClient;
import com.obritia.punchtodeposit.network.ModPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class ScreenClickMixin {
    @Shadow
    protected Slot hoveredSlot;

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void onMouseClicked(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // Any other button, or this button over an empty slot or no slot, falls through to the
        // screen's normal handling.
        if (event.button() == PunchToDepositConfig.itemLockMouseButton) {
            if (this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
                // `index` is the slot's position in the open menu, not its container slot number,
                // which the restock handlers use instead.
                int absoluteIndex = this.hoveredSlot.index;
                
                // Send packet to toggle lock on the server
                ClientPlayNetworking.send(new ModPackets.ToggleItemLockPayload(absoluteIndex));
                
                // Consume the click so the screen doesn't handle it
                cir.setReturnValue(true);
                // The return value set above cancels the screen's own `mouseClicked`, so the click
                // does not also move items.
                return;
            }
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void onKeyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // The item lock key locks or unlocks a filled slot as the lock mouse button does.
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem() && PunchtodepositClient.itemLockKey.matches(event)) {
            ClientPlayNetworking.send(new ModPackets.ToggleItemLockPayload(this.hoveredSlot.index));
            cir.setReturnValue(true);
            return;
        }
        // Unlike locking, this does not require an item, so an empty slot can be marked for
        // restocking.
        if (this.hoveredSlot != null && PunchtodepositClient.markRestockKey.matches(event)) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Slots of other containers are ignored, and the key press then reaches the screen as
            // usual.
            if (mc.player != null && this.hoveredSlot.container == mc.player.getInventory()) {
                // The player inventory index is the same key that `restockMarkedSlots` uses for
                // drawing and tooltips.
                int invSlot = this.hoveredSlot.getContainerSlot();
                ClientPlayNetworking.send(
                    new ModPackets.MarkRestockSlotPayload(invSlot)
                );
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void onExtractSlot(GuiGraphicsExtractor guiGraphics, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Marks are keyed by player inventory index, so a chest slot with the same number must not
        // be tinted.
        if (mc.player == null || slot.container != mc.player.getInventory()) return;

        int invSlot = slot.getContainerSlot();
        if (PunchtodepositClient.restockMarkedSlots.containsKey(invSlot)) {
            // Draws over the 16×16 item area that starts at the slot's top-left corner.
            int x = slot.x;
            int y = slot.y;
            // Entire slot tinted
            guiGraphics.fill(x, y, x + 16, y + 16, 0x2255FF55);
            // Border around the entire slot
            guiGraphics.fill(x, y, x + 16, y + 1, 0xFF55FF55);       // top edge
            // Each edge is one pixel thick and lies inside the 16×16 area: the bottom row is y+15
            // and the right column is x+15.
            guiGraphics.fill(x, y + 15, x + 16, y + 16, 0xFF55FF55); // bottom edge
            guiGraphics.fill(x, y, x + 1, y + 16, 0xFF55FF55);       // left edge
            guiGraphics.fill(x + 15, y, x + 16, y + 16, 0xFF55FF55); // right edge
        }
    }

    @Inject(method = "extractTooltip", at = @At("HEAD"))
    private void onExtractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo ci) {
        // Only empty slots get this tooltip; a filled slot keeps the item tooltip of its own
        // stack.
        if (this.hoveredSlot != null && this.hoveredSlot.getItem().isEmpty()) {
            // Restock marks are keyed by player inventory slot
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player == null || this.hoveredSlot.container != mc.player.getInventory()) return;
            int invSlot = this.hoveredSlot.getContainerSlot();
            net.minecraft.world.item.ItemStack target = PunchtodepositClient.restockMarkedSlots.get(invSlot);
            if (target == null) return;
            // Shows the stored target stack's name with a "Restock slot" line, plus that stack's
            // tooltip image and tooltip style.
            graphics.setTooltipForNextFrame(
                    net.minecraft.client.Minecraft.getInstance().font,
                    java.util.List.of(
                            target.getHoverName(),
                            net.minecraft.network.chat.Component.literal("Restock slot")
                    ),
                    target.getTooltipImage(),
                    mouseX, mouseY,
                    target.getComponents().get(net.minecraft.core.component.DataComponents.TOOLTIP_STYLE)
            );
        }
    }

}
