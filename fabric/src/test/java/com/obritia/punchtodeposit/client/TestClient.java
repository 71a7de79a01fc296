/*
 * Resets the shared client for each test and gives tests small ways to act on it. join starts a
 * TestGame, lets the client finish what the previous test queued, clears keys, screen and
 * PunchtodepositClient's static state, and only then joins the new player. aim, tap, sent and hud
 * then set the crosshair target, press keys, read outgoing payloads and record one HUD frame.
 */
package com.obritia.punchtodeposit.client;

import com.obritia.punchtodeposit.TestGame;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The client side of a test: a fresh world joined by the one client, with the client's static
 * state (keys, cooldown, logs, marks, finder, lid, screen) reset first.
 */
public final class TestClient {
    public static final Minecraft mc = Minecraft.getInstance();

    private TestClient() {}

    public static TestGame join() {
        TestGame game = TestGame.start();
        // Runs what the last test left queued, with its world.
        mc.tick();
        // Keys go first, so a key a previous test left held does not reach the new world.
        mc.releaseKeys();
        mc.setScreenAndShow(null);
        PunchtodepositClient.lastActionTime = 0;
        PunchtodepositClient.logs.clear();
        PunchtodepositClient.restockMarkedSlots.clear();
        PunchtodepositClient.chestFinderEnabled = false;
        // These get fresh lists rather than clear(), because a test may assign an immutable
        // List.of here and clear would reject it.
        PunchtodepositClient.chestFinderPositions = new ArrayList<>();
        PunchtodepositClient.chestFinderCounts = new ArrayList<>();
        PunchtodepositClient.chestFinderTicksLeft = 0;
        PunchtodepositClient.lastHoveredChestPos = null;
        PunchtodepositClient.guideScreenOpen = false;
        PunchtodepositClient.HotkeyAnimTracker.globalAlpha = 0;
        mc.join(game.player);
        return game;
    }

    public static void aim(BlockPos pos) {
        // The hit point lies on the block's low-X face, at mid height and mid depth, which matches
        // the WEST side it reports.
        mc.hitResult = new BlockHitResult(new Vec3(pos.getX(), pos.getY() + 0.5, pos.getZ() + 0.5), Direction.WEST, pos, false);
    }

    public static void tap(int key) {
        mc.keyPress(key);
        mc.keyRelease(key);
    }

    public static List<CustomPacketPayload> sent() { return mc.getConnection().sent; }

    /** One frame of the HUD, recorded. */
    public static GuiGraphicsExtractor hud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.extractAll(graphics);
        return graphics;
    }

    public static List<String> texts(GuiGraphicsExtractor graphics) {
        return graphics.texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }
}
