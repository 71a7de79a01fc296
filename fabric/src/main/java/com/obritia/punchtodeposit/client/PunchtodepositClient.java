/*
 * Wires the client half of a container-transfer feature: it registers seven key bindings, network
 * receivers, two tick handlers, four HUD layers and four click callbacks, all sharing the public
 * static fields below. Server packets update these fields (transfer log, restock marks, finder
 * results), the tick handlers age them and turn key presses into outgoing packets, and the HUD
 * lambdas redraw from them every frame. While the mod key is held, a click on a container block or
 * container entity is cancelled and becomes a deposit or withdraw packet. The four click callbacks
 * share a single timestamp that enforces an 80 ms gap between sent actions.
 */
package com.obritia.punchtodeposit.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.obritia.punchtodeposit.PunchToDepositConfig;
import com.obritia.punchtodeposit.logic.StorageHandler;
import com.obritia.punchtodeposit.network.ModPackets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

/**
 * All state is static and is written from client-thread tasks, tick callbacks and HUD render
 * callbacks, so other classes can read it without holding an instance.
 */
public class PunchtodepositClient implements ClientModInitializer {

    /**
     * Held-state gate for the whole feature: click callbacks, the lid animation and the hotkey
     * hints all check isDown() on it.
     */
    public static KeyMapping modKey;
    /**
     * Read at click time and sent as the bulk flag; the hint text and hotbar glow also switch
     * modes while it is held.
     */
    public static KeyMapping bulkKey;
    public static KeyMapping markRestockKey;
    public static KeyMapping undoKey;
    public static KeyMapping findChestKey;
    public static KeyMapping guideKey;
    public static KeyMapping itemLockKey;

    /**
     * Wall-clock millis of the last sent action; starting at 0 lets the first click through, and
     * any click within 80 ms of it is cancelled without sending.
     */
    public static long lastActionTime = 0;

    /**
     * Block whose lid the second tick handler last animated open; null means no lid is being held
     * open.
     */
    public static BlockPos lastHoveredChestPos = null;

    /**
     * Items deposited and withdrawn since the game started, summed from the transfer syncs. The
     * settings screen's Guide tab shows them.
     */
    public static int sessionDepositedItems = 0;
    public static int sessionWithdrawnItems = 0;

    // ── item-tracker log entries ─────────────────────────────────────────────
    public static class TransferLog {
        public ItemStack item;
        public int amount;
        public boolean isDeposit;
        /**
         * Ticks left on screen; each tick removes one, a merge resets it to 60, and the last 20
         * ticks fade the text.
         */
        public int lifeTime = 60;
        /**
         * -1 marks an entry that has not been drawn; the first draw places it 15 pixels below its
         * target so it slides up into place.
         */
        public float visualY = -1;
        public TransferLog(ItemStack item, int amount, boolean isDeposit) { this.item = item; this.amount = amount; this.isDeposit = isDeposit; }
    }
    /**
     * Index 0 is the newest entry and is drawn lowest; each higher index sits 14 pixels above the
     * one before.
     */
    public static final List<TransferLog> logs     = new ArrayList<>();
    // Slot → ItemStack marks, synced from server.
    public static Map<Integer, ItemStack> restockMarkedSlots = new HashMap<>();

    // ── chest finder state ────────────────────────────────────────────────────
    public static ItemStack chestFinderQueriedItem = ItemStack.EMPTY;
    /**
     * Parallel to chestFinderCounts by index; both are replaced with fresh mutable copies on each
     * result and cleared when the finder is switched off.
     */
    public static List<BlockPos> chestFinderPositions = new ArrayList<>();
    public static List<Integer>  chestFinderCounts    = new ArrayList<>();
    public static int chestFinderTicksLeft = 0; // the finder HUD is shown while this is positive
    /**
     * Flipped by the find key; while true, the first tick handler sends a new query whenever the
     * held item changes.
     */
    public static boolean chestFinderEnabled = false;
    /**
     * Copy of the main-hand stack at the last query, compared each tick against the live held
     * item.
     */
    public static ItemStack lastChestFinderItem = ItemStack.EMPTY;

    // ── hotkey hint animation state ──────────────────────────────────────────
    public static class HotkeyAnimTracker {
        /**
         * All three values run from 0 to 1 and are eased toward their target once per rendered
         * frame, so their speed depends on frame rate, not tick rate.
         */
        public static float globalAlpha   = 0.0f;
        public static float shiftProgress = 0.0f;
        public static float clickProgress = 0.0f;

        /**
         * Interpolates from white (255,255,255) toward (255,255,85), so only blue changes, then
         * packs alpha into ARGB; progress 0.5 with masterAlpha 1 gives b = 255 - 170 * 0.5 = 170,
         * i.e. 0xFFFFFFAA.
         */
        public static int getBlendedColor(float progress, float masterAlpha) {
            int r1 = 255, g1 = 255, b1 = 255;
            int r2 = 255, g2 = 255, b2 = 85;
            int r = (int)(r1 + (r2 - r1) * progress);
            int g = (int)(g1 + (g2 - g1) * progress);
            int b = (int)(b1 + (b2 - b1) * progress);
            int a = (int)(masterAlpha * 255);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    // True while the guide screen is open; keeps the guide key from opening it again.
    public static boolean guideScreenOpen = false;

    // Shows a one-time hint in chat on the first join that the guide exists and
    // what key opens it.
    private static boolean hasShownGuideHint = false;

    /**
     * Runs once at client start; the key mappings are registered first because every lambda below
     * reads those static fields.
     */
    @Override
    public void onInitializeClient() {
        // One category groups all seven bindings in the controls screen.
        KeyMapping.Category myCategory = new KeyMapping.Category(
                Identifier.fromNamespaceAndPath("punchtodeposit", "keys"));

        // Defaults are Left Alt, Left Shift, R, Z, G, O and K; the hint texts read the translated
        // key names, so they follow any rebinding.
        modKey        = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.punchtodeposit.mod_key",        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT,    myCategory));
        bulkKey       = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.punchtodeposit.bulk_key",        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT,  myCategory));
        markRestockKey= KeyMappingHelper.registerKeyMapping(new KeyMapping("key.punchtodeposit.mark_restock",   InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R,           myCategory));
        undoKey       = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.punchtodeposit.undo",           InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,           myCategory));
        findChestKey  = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.punchtodeposit.find_chest",     InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G,           myCategory));
        guideKey      = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.punchtodeposit.open_guide",     InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O,           myCategory));
        // Acts only in container screens, over a filled slot; see ScreenClickMixin.
        itemLockKey   = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.punchtodeposit.item_lock",      InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K,           myCategory));

        // One-time hint when joining a server, fires once per game session.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The flag is static and never cleared here, so only the first join in the running
            // game shows the hint.
            if (!hasShownGuideHint) {
                hasShownGuideHint = true;
                // Deferred to the client thread and re-checks the player, so the message is sent
                // only if a player exists when the task runs.
                client.execute(() -> {
                    if (client.player != null) {
                        client.player.sendSystemMessage(
                                Component.translatable("message.punchtodeposit.guide_hint", guideKey.getTranslatedKeyMessage()));
                    }
                });
            }
        });

        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            // Stacks without custom data fall back to CustomData.EMPTY, and a missing "ptd_locked"
            // key yields an empty Optional, so both read as unlocked.
            CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            if (data.copyTag().getBoolean("ptd_locked").orElse(false)) {
                lines.add(Component.literal("Locked").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
            }
        });

        // Transfer sync: append new entries at the FRONT of the list so newest always shows first.
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.TransferSyncPayload.TYPE, (payload, context) -> {
            // Queued on the client thread, where the tick and HUD code also read and change logs.
            context.client().execute(() -> {
                // Session totals grow before the merge, so they count every synced transfer even
                // when it joins an existing entry.
                if (payload.isDeposit()) sessionDepositedItems += payload.amount();
                else sessionWithdrawnItems += payload.amount();
                // The first entry with the same direction and an identical item absorbs the
                // amount: depositing 16 cobblestone and then 16 more within three seconds shows
                // one line, "- 32 Cobblestone"; a merged entry keeps its place and is not moved to
                // the front.
                boolean found = false;
                for (TransferLog existing : logs) {
                    if (existing.isDeposit == payload.isDeposit() && StorageHandler.areItemsIdentical(existing.item, payload.item())) {
                        existing.amount  += payload.amount();
                        existing.lifeTime = 60;
                        found = true;
                        break;
                    }
                }
                if (!found) logs.add(0, new TransferLog(payload.item(), payload.amount(), payload.isDeposit()));
            });
        });

        // Restock mark sync: replace client's map with the server's authoritative copy.
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.RestockMarksSyncPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Clearing first means slots missing from the payload lose their mark; if a slot
                // appears twice, the later entry wins.
                restockMarkedSlots.clear();
                for (ModPackets.RestockEntry e : payload.entries())
                    restockMarkedSlots.put(e.slot(), e.item());
            });
        });

        // Hello from the server side (the Paper companion): any answer marks this client as modded.
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.HelloPayload.TYPE, (payload, context) -> {
            // Replies with a fresh empty HelloPayload, queued on the client thread.
            context.client().execute(() -> ClientPlayNetworking.send(new ModPackets.HelloPayload()));
        });

        // Chest finder results: update local display state.
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.ChestFinderResultPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                chestFinderQueriedItem = payload.queriedItem();
                // Copied into new ArrayLists so that turning the finder off can clear() them.
                chestFinderPositions   = new ArrayList<>(payload.positions());
                chestFinderCounts      = new ArrayList<>(payload.counts());
                // Each result restarts the display timer from the configured duration.
                chestFinderTicksLeft   = PunchToDepositConfig.chestFinderDurationTicks;
            });
        });

        // END_CLIENT_TICK for key handling.
        // Key presses are consumed here so each press maps to exactly one packet.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Looping on consumeClick drains every press queued since the last tick; the flag is
            // set before opening so repeat presses in the same tick do nothing.
            while (guideKey.consumeClick()) {
                if (!guideScreenOpen) {
                    guideScreenOpen = true;
                    mc.setScreenAndShow(new PunchToDepositMenuScreen(null));
                }
            }
            // Sends the selected hotbar index; the marks shown on the HUD change only when the
            // server answers with a marks sync.
            while (markRestockKey.consumeClick()) {
                if (mc.player != null)
                    ClientPlayNetworking.send(new ModPackets.MarkRestockSlotPayload(mc.player.getInventory().getSelectedSlot()));
            }
            // Presses without either Ctrl key held are still consumed, so they are dropped rather
            // than saved for later.
            while (undoKey.consumeClick()) {
                if (mc.player != null && (InputConstants.isKeyDown(mc.getWindow(), GLFW.GLFW_KEY_LEFT_CONTROL)
                        || InputConstants.isKeyDown(mc.getWindow(), GLFW.GLFW_KEY_RIGHT_CONTROL)))
                    ClientPlayNetworking.send(new ModPackets.UndoPayload());
            }
            // Turning on clears the remembered item and queries at once; turning off empties the
            // result lists and zeroes the timer so the finder HUD vanishes at once.
            while (findChestKey.consumeClick()) {
                if (mc.player != null) {
                    chestFinderEnabled = !chestFinderEnabled;
                    if (chestFinderEnabled) {
                        lastChestFinderItem = ItemStack.EMPTY;
                        ClientPlayNetworking.send(new ModPackets.FindChestPayload());
                    } else {
                        chestFinderPositions.clear();
                        chestFinderCounts.clear();
                        chestFinderTicksLeft = 0;
                    }
                }
            }
            // While the finder is on, re-send whenever the held item changes so the
            // results follow the held item.
            if (chestFinderEnabled && mc.player != null) {
                // The payload carries no item, so the client only decides when to query; the
                // stored copy keeps later edits to the live stack from changing the comparison.
                ItemStack held = mc.player.getMainHandItem();
                if (!StorageHandler.areItemsIdentical(held, lastChestFinderItem)) {
                    lastChestFinderItem = held.copy();
                    ClientPlayNetworking.send(new ModPackets.FindChestPayload());
                }
            }
        });

        // Runs after the key handler each tick and holds the log decay and the lid open/close
        // state machine.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Decay and remove expired item-tracker entries regardless of world state.
            logs.removeIf(l -> { l.lifeTime--; return l.lifeTime <= 0; });
            // The chest finder list stays up for chestFinderDurationTicks after each result.
            if (chestFinderTicksLeft > 0) chestFinderTicksLeft--;

            // Skip the chest-open/close state machine if there's no world to sniff.
            if (mc.level == null || mc.player == null) return;

            // Non-null only while the mod key is held and the crosshair is on a block that
            // sniffOutContainer accepts.
            BlockPos currentChestPos = null;
            if (modKey.isDown() && mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
                BlockPos pos = ((BlockHitResult)mc.hitResult).getBlockPos();
                if (StorageHandler.sniffOutContainer(mc.level, pos, mc.player) != null)
                    currentChestPos = pos;
            }

            // Fires when the crosshair leaves the open block or the mod key is released, because
            // either makes currentChestPos differ from the stored position.
            if (lastHoveredChestPos != null && !lastHoveredChestPos.equals(currentChestPos)) {
                boolean isSameDoubleChest = false;
                // A neighbour at Manhattan distance 1 that is the same block, on the connected side
                // of a half that is not a single chest, and faces the same way counts as the other
                // half of the same double chest.
                // Moving the crosshair from one half to the other, say from (0,64,0) to (1,64,0),
                // only moves the pointer, so the lid stays open and no sound plays.
                if (currentChestPos != null && lastHoveredChestPos.distManhattan(currentChestPos) == 1) {
                    BlockState oldState = mc.level.getBlockState(lastHoveredChestPos);
                    BlockState newState = mc.level.getBlockState(currentChestPos);
                    // The hasProperty guard is needed because getValue throws for a block state
                    // without the TYPE property, such as a barrel.
                    if (oldState.getBlock() == newState.getBlock() && oldState.hasProperty(ChestBlock.TYPE)) {
                        if (oldState.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                                && currentChestPos.equals(lastHoveredChestPos.relative(ChestBlock.getConnectedDirection(oldState)))
                                && oldState.getValue(ChestBlock.FACING) == newState.getValue(ChestBlock.FACING))
                            isSameDoubleChest = true;
                    }
                }

                // Only the pointer moves; no block event is sent, so the shared lid stays open and
                // the open branch below is skipped because the positions now match.
                if (isSameDoubleChest) {
                    lastHoveredChestPos = currentChestPos;
                } else {
                    BlockState oldState = mc.level.getBlockState(lastHoveredChestPos);
                    // Block event 1 with parameter 0 sets the lid's viewer count to zero on this
                    // client's level only, so the lid closes for this player alone.
                    mc.level.blockEvent(lastHoveredChestPos, oldState.getBlock(), 1, 0);
                    SoundEvent closeSound = (oldState.getBlock() instanceof EnderChestBlock)
                            ? SoundEvents.ENDER_CHEST_CLOSE : SoundEvents.CHEST_CLOSE;
                    // Volume 0.5 and pitch randomised between 0.9 and 1.0; ender chests use their
                    // own close sound.
                    mc.level.playLocalSound(lastHoveredChestPos, closeSound, SoundSource.BLOCKS, 0.5f,
                            (float)Math.random() * 0.1f + 0.9f, false);
                    lastHoveredChestPos = null;
                }
            }

            // Runs after the close branch, so moving from one separate chest to another closes the
            // old lid and opens the new one in the same tick.
            if (currentChestPos != null && !currentChestPos.equals(lastHoveredChestPos)) {
                BlockState newState = mc.level.getBlockState(currentChestPos);
                // Parameter 1 gives the block one viewer, which animates the lid open locally.
                mc.level.blockEvent(currentChestPos, newState.getBlock(), 1, 1);
                SoundEvent openSound = (newState.getBlock() instanceof EnderChestBlock)
                        ? SoundEvents.ENDER_CHEST_OPEN : SoundEvents.CHEST_OPEN;
                mc.level.playLocalSound(currentChestPos, openSound, SoundSource.BLOCKS, 0.5f,
                        (float)Math.random() * 0.1f + 0.9f, false);
                lastHoveredChestPos = currentChestPos;
            }
        });



        // ── HUD: item tracker log ────────────────────────────────────────────────
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("punchtodeposit", "transfer_log"),
                (guiGraphics, deltaTracker) -> {
                    // Gated by config on every frame, so switching the tracker off hides it at
                    // once while entries keep ageing in the tick handler.
                    if (!PunchToDepositConfig.enableItemTracker) return;

                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null || logs.isEmpty()) return;

                    int screenWidth  = mc.getWindow().getGuiScaledWidth();
                    int screenHeight = mc.getWindow().getGuiScaledHeight();
                    // Entry i targets baseY - 14 * i, so the newest line sits 60 pixels above the
                    // bottom edge.
                    int baseY = screenHeight - 60;

                    // The clip box is 300 pixels wide and reaches 150 above baseY, so roughly the
                    // eleventh entry and later are cut off, and the 20 pixels below let a new line
                    // slide in from under its slot.
                    guiGraphics.enableScissor(screenWidth - 300, baseY - 150, screenWidth, baseY + 20);

                    for (int i = 0; i < logs.size(); i++) {
                        TransferLog log  = logs.get(i);
                        float targetY    = baseY - i * 14;
                        if (log.visualY == -1) log.visualY = targetY + 15;
                        // Closes 15% of the gap each frame: an entry that starts 15 pixels low is
                        // 12.75 low after the first frame and about 10.84 after the second;
                        // inserting at index 0 raises every older target by 14, so older lines
                        // glide upward.
                        log.visualY += (targetY - log.visualY) * 0.15f;

                        int alpha = 255;
                        // Fades linearly over the last 20 ticks; lifeTime 10 gives alpha 127.
                        if (log.lifeTime < 20) alpha = (int)((log.lifeTime / 20f) * 255);

                        // Deposits are red with a minus sign and withdrawals green with a plus,
                        // seen from the player's inventory.
                        int rgb        = log.isDeposit ? 0xFF5555 : 0x55FF55;
                        int finalColor = (alpha << 24) | rgb;
                        String sign    = log.isDeposit ? "- " : "+ ";
                        String text    = sign + log.amount + " " + log.item.getHoverName().getString();

                        int textWidth  = mc.font.width(text);
                        // Right-aligned 15 pixels from the screen edge, measured per line.
                        int dynamicX   = screenWidth - textWidth - 15;

                        guiGraphics.text(mc.font, text, dynamicX, (int)log.visualY, finalColor, true);
                    }

                    guiGraphics.disableScissor();
                }
        );

        // ── HUD: hotkey tips + hotbar highlights ─────────────────────────────────
        // Fades in while the mod key is held over a container.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("punchtodeposit", "hotkey_tips"),
                (guiGraphics, deltaTracker) -> {
                    // Returning here skips the easing too, so the alpha keeps its last value while
                    // both features are off.
                    if (!PunchToDepositConfig.enableTips && !PunchToDepositConfig.enableHotbarGlow) return;

                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null || mc.level == null) return;

                    boolean shouldShow = false;
                    Container activeChest = null;
                    // A block counts through sniffOutContainer, while an entity counts only if it
                    // implements Container; activeChest is reused by the hotbar glow below.
                    if (modKey.isDown() && mc.hitResult != null) {
                        if (mc.hitResult.getType() == HitResult.Type.BLOCK) {
                            BlockPos pos = ((BlockHitResult)mc.hitResult).getBlockPos();
                            activeChest = StorageHandler.sniffOutContainer(mc.level, pos, mc.player);
                            if (activeChest != null) shouldShow = true;
                        } else if (mc.hitResult.getType() == HitResult.Type.ENTITY) {
                            Entity target = ((EntityHitResult)mc.hitResult).getEntity();
                            if (target instanceof Container c) { shouldShow = true; activeChest = c; }
                        }
                    }

                    float targetAlpha = shouldShow ? 1.0f : 0.0f;
                    // Moves 20% of the remaining distance per frame: rising from 0 it reads 0.2,
                    // 0.36, 0.488; below 0.02 nothing is drawn, which ends the fade-out.
                    HotkeyAnimTracker.globalAlpha += (targetAlpha - HotkeyAnimTracker.globalAlpha) * 0.2f;
                    if (HotkeyAnimTracker.globalAlpha < 0.02f) return;

                    // ── Tip text ─────────────────────────────────────────────────────────
                    if (PunchToDepositConfig.enableTips) {
                        // These two ease 30% per frame and are updated only while tips are on and
                        // the overlay is visible.
                        float targetShift = bulkKey.isDown() ? 1.0f : 0.0f;
                        float targetClick = (mc.options.keyAttack.isDown() || mc.options.keyUse.isDown()) ? 1.0f : 0.0f;
                        HotkeyAnimTracker.shiftProgress += (targetShift - HotkeyAnimTracker.shiftProgress) * 0.3f;
                        HotkeyAnimTracker.clickProgress += (targetClick - HotkeyAnimTracker.clickProgress) * 0.3f;

                        // Upper-cased translated names, so the hint shows the player's current
                        // bindings.
                        String modName   = modKey.getTranslatedKeyMessage().getString().toUpperCase();
                        String shiftName = bulkKey.getTranslatedKeyMessage().getString().toUpperCase();
                        String part1 = "[" + modName + "] ";
                        String part2 = "[" + shiftName + "] ";
                        String part3 = "+ [Left/Right Click]";
                        int w = mc.font.width(part1);
                        int w2 = mc.font.width(part2);
                        int w3 = mc.font.width(part3);
                        int totalWidth = w + w2 + w3;

                        int screenWidth  = mc.getWindow().getGuiScaledWidth();
                        int x = screenWidth - totalWidth - 10;
                        // Slides down as it fades in: y = -20 at alpha 0, -5 at alpha 0.5 and 10
                        // at alpha 1.
                        int baseY = (int)(10 - (1.0f - HotkeyAnimTracker.globalAlpha) * 30);

                        // The first part is always the full-yellow end of the blend; the second
                        // turns yellow as the bulk key is held and the third while attack or use
                        // is held.
                        int baseGrayColor = HotkeyAnimTracker.getBlendedColor(1.0f, HotkeyAnimTracker.globalAlpha);
                        int focusColor    = HotkeyAnimTracker.getBlendedColor(HotkeyAnimTracker.shiftProgress, HotkeyAnimTracker.globalAlpha);
                        int clickColor    = HotkeyAnimTracker.getBlendedColor(HotkeyAnimTracker.clickProgress, HotkeyAnimTracker.globalAlpha);

                        guiGraphics.text(mc.font, part1, x, baseY, baseGrayColor, true);
                        guiGraphics.text(mc.font, part2, x + w, baseY, focusColor, true);
                        guiGraphics.text(mc.font, part3, x + w + w2, baseY, clickColor, true);
                    }

                    // ── Hotbar glow ──────────────────────────────────────────────────────
                    if (PunchToDepositConfig.enableHotbarGlow) {
                        int screenWidth  = mc.getWindow().getGuiScaledWidth();
                        int screenHeight = mc.getWindow().getGuiScaledHeight();
                        // The vanilla hotbar is 182 pixels wide and centred, so it starts 91 left
                        // of centre; slot i begins 20 * i further right, and the +3 offsets below
                        // reach its 16x16 item area.
                        int hotbarLeft = screenWidth / 2 - 91;
                        int hotbarTop  = screenHeight - 22;

                        boolean isBulk = bulkKey.isDown();
                        int heldSlot = mc.player.getInventory().getSelectedSlot();
                        ItemStack mainHandStack = mc.player.getMainHandItem();
                        // Pulses between 0.1 and 0.5 over about 942 ms (2π × 150 ms), scaled by
                        // the overlay fade; at the peak with full fade goldAlpha is 127.
                        float pulse = (float)(0.3f + Math.sin(System.currentTimeMillis() / 150.0) * 0.2f);
                        int goldAlpha      = (int)(pulse * HotkeyAnimTracker.globalAlpha * 255);
                        int highlightColor = (goldAlpha << 24) | 0xFFFF55;

                        // The count covers slots 0-35 of the player inventory (hotbar and main
                        // grid) that hold the held item directly or, with deep reading on, inside
                        // a shulker box.
                        int totalCopiesCount = 0;
                        int singleSlotToGlow = -1;

                        if (!mainHandStack.isEmpty()) {
                            for (int i = 0; i < 36; i++) {
                                ItemStack invStack = mc.player.getInventory().getItem(i);
                                boolean isMatch = false;
                                if (!invStack.isEmpty()) {
                                    if (StorageHandler.areItemsIdentical(invStack, mainHandStack)) {
                                        isMatch = true;
                                    } else if (StorageHandler.isShulkerBox(invStack) && PunchToDepositConfig.deepReadShulkers) {
                                        ItemContainerContents cont = invStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
                                        // Sized to a shulker box's 27 slots; copyInto fills it
                                        // from the stored contents.
                                        NonNullList<ItemStack> nestedItems = NonNullList.withSize(27, ItemStack.EMPTY);
                                        cont.copyInto(nestedItems);
                                        for (ItemStack s : nestedItems) {
                                            if (!s.isEmpty() && StorageHandler.areItemsIdentical(s, mainHandStack)) { isMatch = true; break; }
                                        }
                                    }
                                }
                                if (isMatch) {
                                    totalCopiesCount++;
                                    // With Keep Hand on, glow the first copy found outside the held slot.
                                    if (PunchToDepositConfig.keepHand && i != heldSlot && singleSlotToGlow == -1) {
                                        singleSlotToGlow = i;
                                    }
                                }
                            }
                            // If keepHand is off, or no OTHER slot has a copy, glow the held slot.
                            if (!PunchToDepositConfig.keepHand || totalCopiesCount <= 1) {
                                singleSlotToGlow = heldSlot;
                            }
                        }

                        // Only hotbar slots 0-8 are drawn, even though the count above spans all
                        // 36 slots.
                        for (int i = 0; i < 9; i++) {
                            boolean shouldGlow = false;
                            ItemStack slotStack = mc.player.getInventory().getItem(i);

                            if (mainHandStack.isEmpty()) {
                                // Hand is empty: glow slots whose items the target container also holds
                                if (PunchToDepositConfig.allowEmptyHand && !slotStack.isEmpty()) {
                                    if (isBulk) {
                                        // Bulk mode: glow ALL occupied hotbar slots
                                        shouldGlow = true;
                                    } else {
                                        // If we are near a container, use target-aware check
                                        if (activeChest != null) {
                                            if (StorageHandler.isShulkerBox(slotStack) && PunchToDepositConfig.deepReadShulkers) {
                                                ItemContainerContents cont = slotStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
                                                NonNullList<ItemStack> nested = NonNullList.withSize(27, ItemStack.EMPTY);
                                                cont.copyInto(nested);
                                                for (ItemStack s : nested) {
                                                    if (!s.isEmpty() && StorageHandler.chestHasMatch(activeChest, s)) { shouldGlow = true; break; }
                                                }
                                            } else if (StorageHandler.chestHasMatch(activeChest, slotStack)) {
                                                shouldGlow = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Hand is full: glow slots matching the held item
                                boolean matchesMainHand = false;
                                if (!slotStack.isEmpty()) {
                                    if (StorageHandler.areItemsIdentical(slotStack, mainHandStack)) {
                                        matchesMainHand = true;
                                    } else if (StorageHandler.isShulkerBox(slotStack) && PunchToDepositConfig.deepReadShulkers) {
                                        ItemContainerContents cont = slotStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
                                        NonNullList<ItemStack> nested = NonNullList.withSize(27, ItemStack.EMPTY);
                                        cont.copyInto(nested);
                                        for (ItemStack s : nested) {
                                            if (!s.isEmpty() && StorageHandler.areItemsIdentical(s, mainHandStack)) { matchesMainHand = true; break; }
                                        }
                                    }
                                }

                                // Bulk glows every matching slot but leaves the held slot dark
                                // when Keep Hand is on and another copy exists, mirroring the
                                // protection rule used when choosing the single slot.
                                if (isBulk) {
                                    // Bulk mode: glow ALL matches EXCEPT a protected held slot
                                    if (matchesMainHand) {
                                        // With Keep Hand on, the held slot is protected when other copies exist.
                                        boolean shouldProtect = PunchToDepositConfig.keepHand && i == heldSlot && totalCopiesCount > 1;
                                        if (!shouldProtect) {
                                            shouldGlow = true;
                                        }
                                    }
                                } else {
                                    // Single mode: glow only the slot chosen above
                                    if (i == singleSlotToGlow) {
                                        shouldGlow = true;
                                    }
                                }
                            }

                            if (shouldGlow) {
                                int sx = hotbarLeft + i * 20 + 3, sy = hotbarTop + 3;
                                // Locked stacks glow red instead of gold at the same pulsing
                                // alpha.
                                CustomData slotCD = slotStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                                boolean isLocked  = slotCD.copyTag().getBoolean("ptd_locked").orElse(false);
                                int color         = isLocked ? (goldAlpha << 24) | 0xFF5555 : highlightColor;
                                guiGraphics.fill(sx, sy, sx + 16, sy + 16, color);
                            }
                        }
                    }
                }
        );

        // ── HUD: restock slot markers ────────────────────────────────────────────
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("punchtodeposit", "restock_marks"),
                (guiGraphics, deltaTracker) -> {
                    // Skipped entirely when auto-restock is off in config, even if marks were
                    // synced.
                    if (!PunchToDepositConfig.enableAutoRestock || restockMarkedSlots.isEmpty()) return;

                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null) return;

                    int screenWidth  = mc.getWindow().getGuiScaledWidth();
                    int screenHeight = mc.getWindow().getGuiScaledHeight();
                    int hotbarLeft   = screenWidth  / 2 - 91;
                    int hotbarTop    = screenHeight - 22;

                    for (Integer slot : restockMarkedSlots.keySet()) {
                        // Marks outside hotbar slots 0-8 are skipped, since only the hotbar is
                        // drawn here.
                        if (slot < 0 || slot > 8) continue;
                        int sx = hotbarLeft + slot * 20;
                        int sy = hotbarTop;
                        // An opaque green 4x2 bar at the top-left corner of the marked slot.
                        guiGraphics.fill(sx + 1, sy + 1, sx + 5, sy + 3, 0xFF55FF55);
                    }
                }
        );

        // ── HUD: chest finder ────────────────────────────────────────────────────
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("punchtodeposit", "chest_finder"),
                (guiGraphics, deltaTracker) -> {
                    // Visible only while the timer set by a result is still running, so results
                    // vanish after the configured duration even with the finder on.
                    if (!PunchToDepositConfig.enableChestFinder || chestFinderTicksLeft <= 0) return;

                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null) return;

                    int screenWidth = mc.getWindow().getGuiScaledWidth();
                    int x = 10, y = 10;
                    int lineHeight = mc.font.lineHeight + 2;

                    // An empty position list gives the fallback header; otherwise the header names
                    // the queried item and the chest count.
                    String header = chestFinderPositions.isEmpty()
                            ? "No chests found nearby"
                            : "Found " + chestFinderQueriedItem.getHoverName().getString()
                                    + " in " + chestFinderPositions.size() + " chest(s):";
                    guiGraphics.text(mc.font, header, x, y, 0xFFFFFFFF, true);
                    y += lineHeight;

                    BlockPos playerPos = mc.player.blockPosition();
                    // At most eight lines are listed; a position without a matching count entry
                    // shows 0.
                    for (int i = 0; i < chestFinderPositions.size() && i < 8; i++) {
                        BlockPos pos = chestFinderPositions.get(i);
                        int count = i < chestFinderCounts.size() ? chestFinderCounts.get(i) : 0;
                        // Straight-line distance between block positions: an offset of 3 and 4
                        // blocks on two axes shows "5m away".
                        double dist = Math.sqrt(playerPos.distSqr(pos));
                        String line = String.format("  %dx  -  %.0fm away", count, dist);
                        guiGraphics.text(mc.font, line, x, y, 0xFF55FF55, true);
                        y += lineHeight;
                    }
                }
        );

        // ── Interaction: left-click (attack) ─────────────────────────────────────
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // Only client-side main-hand attacks with the mod key held are handled; FAIL cancels
            // the vanilla attack, so the container is not hit or mined.
            if (level.isClientSide() && hand == InteractionHand.MAIN_HAND && modKey.isDown()) {
                if (StorageHandler.sniffOutContainer(level, pos, player) != null) {
                    // Clicks inside the 80 ms gap still return FAIL, so they are swallowed rather
                    // than passed to vanilla.
                    if (System.currentTimeMillis() - lastActionTime < 80) return InteractionResult.FAIL;

                    // The copy is only tested for emptiness; the packet itself carries just the
                    // position and the bulk flag.
                    ItemStack template = player.getItemInHand(hand).copy();
                    boolean isBulk = bulkKey.isDown();
                    if (!template.isEmpty() || PunchToDepositConfig.allowEmptyHand) {
                        lastActionTime = System.currentTimeMillis();
                        ClientPlayNetworking.send(new ModPackets.DepositPayload(pos, isBulk));
                        // The swing is shown locally because cancelling the event skips the normal
                        // attack animation.
                        player.swing(hand);
                        return InteractionResult.FAIL;
                    }
                }
            }
            // Anything not handled above falls through to vanilla handling.
            return InteractionResult.PASS;
        });

        // ── Interaction: right-click on a block ───────────────────────────────────
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            // Cancelling with FAIL also keeps the container's own screen from opening on
            // right-click.
            if (level.isClientSide() && hand == InteractionHand.MAIN_HAND && modKey.isDown()) {
                if (StorageHandler.sniffOutContainer(level, hitResult.getBlockPos(), player) != null) {
                    // The same 80 ms gap as the deposit path, sharing lastActionTime, so a deposit
                    // and a withdraw cannot be sent within 80 ms of each other.
                    if (System.currentTimeMillis() - lastActionTime < 80) return InteractionResult.FAIL;
                    ItemStack template = player.getItemInHand(hand).copy();
                    if (!template.isEmpty() || PunchToDepositConfig.allowEmptyHand) {
                        lastActionTime = System.currentTimeMillis();
                        boolean isBulk = bulkKey.isDown();
                        // Ctrl (left or right) withdraws exactly one item.
                        boolean withdrawOne = InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_LEFT_CONTROL)
                                || InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_RIGHT_CONTROL);
                        ClientPlayNetworking.send(new ModPackets.WithdrawPayload(hitResult.getBlockPos(), isBulk, withdrawOne));
                        player.swing(hand);
                        return InteractionResult.FAIL;
                    }
                }
            }
            return InteractionResult.PASS;
        });

        // ── Interaction: left-click (attack) entity ───────────────────────────────
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Entities qualify only by implementing Container; unlike the block callbacks,
            // sniffOutContainer is not consulted.
            if (level.isClientSide() && hand == InteractionHand.MAIN_HAND && modKey.isDown() && entity instanceof Container) {
                if (System.currentTimeMillis() - lastActionTime < 80) return InteractionResult.FAIL;
                ItemStack template = player.getItemInHand(hand).copy();
                boolean isBulk = bulkKey.isDown();
                if (!template.isEmpty() || PunchToDepositConfig.allowEmptyHand) {
                    lastActionTime = System.currentTimeMillis();
                    // The entity is sent by network id, which the server resolves on its side.
                    ClientPlayNetworking.send(new ModPackets.DepositEntityPayload(entity.getId(), isBulk));
                    player.swing(hand);
                    return InteractionResult.FAIL;
                }
            }
            return InteractionResult.PASS;
        });

        // ── Interaction: right-click (use) entity ────────────────────────────────
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Mirrors the block withdraw path for container entities, including the Ctrl check for
            // withdrawing a single item.
            if (level.isClientSide() && hand == InteractionHand.MAIN_HAND && modKey.isDown() && entity instanceof Container) {
                if (System.currentTimeMillis() - lastActionTime < 80) return InteractionResult.FAIL;
                ItemStack template = player.getItemInHand(hand).copy();
                boolean isBulk = bulkKey.isDown();
                if (!template.isEmpty() || PunchToDepositConfig.allowEmptyHand) {
                    lastActionTime = System.currentTimeMillis();
                    boolean withdrawOne = InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_LEFT_CONTROL)
                            || InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_RIGHT_CONTROL);
                    // FAIL after sending keeps vanilla's entity interaction, such as opening the
                    // entity's inventory, from running.
                    ClientPlayNetworking.send(new ModPackets.WithdrawEntityPayload(entity.getId(), isBulk, withdrawOne));
                    player.swing(hand);
                    return InteractionResult.FAIL;
                }
            }
            return InteractionResult.PASS;
        });
    }
}
