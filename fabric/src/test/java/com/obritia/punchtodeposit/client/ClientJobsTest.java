/*
 * Exercises the client entrypoint through TestClient. join starts a TestGame with a connected
 * client in mc, and keys are pressed and released by GLFW code. aim points the crosshair at a
 * block, mc.attack and mc.use return the callback's InteractionResult, and sent lists the payloads
 * the client sent. hud renders one HUD frame whose fills and texts are read. In these tests Left
 * Alt is the mod key, attack deposits, use withdraws, Shift makes a deposit bulk and Ctrl sets the
 * third withdraw flag; payloads to the server run when game.server ticks, and payloads to the
 * client run when mc ticks.
 */
package com.obritia.punchtodeposit.client;

import static com.obritia.punchtodeposit.TestGame.stack;
import static com.obritia.punchtodeposit.client.TestClient.aim;
import static com.obritia.punchtodeposit.client.TestClient.hud;
import static com.obritia.punchtodeposit.client.TestClient.mc;
import static com.obritia.punchtodeposit.client.TestClient.sent;
import static com.obritia.punchtodeposit.client.TestClient.tap;
import static com.obritia.punchtodeposit.client.TestClient.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritia.punchtodeposit.PunchToDepositConfig;
import com.obritia.punchtodeposit.TestGame;
import com.obritia.punchtodeposit.network.ModPackets;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client entrypoint's jobs as a player meets them: keys, clicks, HUD, chat hint, hello. */
class ClientJobsTest {
    private static final BlockPos CHEST = new BlockPos(2, 64, 0);

    @Test
    void modKeyClicksOnContainersSendTransfersSwingAndCancel() {
        TestGame game = TestClient.join();
        ChestBlockEntity chest = game.chest(CHEST);
        chest.setItem(0, stack(Items.DIAMOND, 10));
        game.player.getInventory().setItem(0, stack(Items.DIAMOND, 5));
        game.player.getInventory().setItem(1, stack(Items.DIAMOND, 5));
        MinecartChest cart = new MinecartChest(game.server.overworld());
        cart.setPos(0.5, 64, 2.5);
        game.server.overworld().addFreshEntity(cart);
        // The mod key stays held for all four clicks below.
        mc.keyPress(GLFW.GLFW_KEY_LEFT_ALT);

        aim(CHEST);
        mc.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Shift with attack on the chest sends a bulk deposit and cancels the game's own attack
        // with FAIL.
        assertEquals(InteractionResult.FAIL, mc.attack());
        mc.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Clearing lastActionTime lifts the click cooldown, so the next click is not swallowed.
        PunchtodepositClient.lastActionTime = 0;
        mc.keyPress(GLFW.GLFW_KEY_RIGHT_CONTROL);
        // Right Ctrl counts as Ctrl, so use sends a withdraw with the third flag set.
        assertEquals(InteractionResult.FAIL, mc.use());
        mc.keyRelease(GLFW.GLFW_KEY_RIGHT_CONTROL);
        // Points the crosshair at the chest minecart, so the next two clicks send the entity
        // payloads by entity id.
        mc.hitResult = new EntityHitResult(cart);
        PunchtodepositClient.lastActionTime = 0;
        assertEquals(InteractionResult.FAIL, mc.attack());
        PunchtodepositClient.lastActionTime = 0;
        mc.keyPress(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals(InteractionResult.FAIL, mc.use());

        assertEquals(List.of(new ModPackets.DepositPayload(CHEST, true), new ModPackets.WithdrawPayload(CHEST, false, true),
                new ModPackets.DepositEntityPayload(cart.getId(), false), new ModPackets.WithdrawEntityPayload(cart.getId(), false, true)), sent());
        // Each of the four sent actions swung the arm once.
        assertEquals(4, mc.player.swings);
        // On the server: the other stack went in (bulk, the held one kept), then exactly one came out.
        game.server.tickServer();
        // The 10 in the chest, plus the 5 from slot 1, minus one, gives 14.
        assertEquals(14, chest.getItem(0).getCount());
    }

    @Test
    void cooldownSwallowsASecondClickWithin80Milliseconds() {
        TestGame game = TestClient.join();
        game.chest(CHEST);
        game.player.getInventory().setItem(0, stack(Items.DIAMOND, 5));
        mc.keyPress(GLFW.GLFW_KEY_LEFT_ALT);
        aim(CHEST);

        // The first attack sends a deposit and swings the arm.
        assertEquals(InteractionResult.FAIL, mc.attack());
        // Still FAIL, so the game's own use stays cancelled, but nothing is sent.
        assertEquals(InteractionResult.FAIL, mc.use());
        assertEquals(1, sent().size());
        assertEquals(1, mc.player.swings);

        // Backdating the last action by 80 ms lets the next click through, so a gap of 80 ms
        // already counts as past the cooldown.
        PunchtodepositClient.lastActionTime = System.currentTimeMillis() - 80;
        assertEquals(InteractionResult.FAIL, mc.use());
        assertEquals(2, sent().size());
    }

    @Test
    void callbacksPassWithTheModKeyUpOrOffAContainer() {
        TestGame game = TestClient.join();
        game.chest(CHEST);
        BlockPos stone = CHEST.relative(Direction.UP);
        game.server.overworld().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        game.player.getInventory().setItem(0, stack(Items.DIAMOND, 5));

        aim(CHEST);
        // With the mod key up, both clicks pass to the game.
        assertEquals(InteractionResult.PASS, mc.attack());
        assertEquals(InteractionResult.PASS, mc.use());
        mc.keyPress(GLFW.GLFW_KEY_LEFT_ALT);
        // With the mod key down but the aim on stone, which holds no container, both clicks still
        // pass.
        aim(stone);
        assertEquals(InteractionResult.PASS, mc.attack());
        assertEquals(InteractionResult.PASS, mc.use());

        assertTrue(sent().isEmpty());
        assertEquals(0, mc.player.swings);
    }

    @Test
    void markRestockKeyMarksTheSelectedSlotAndTheHotbarShowsIt() {
        TestGame game = TestClient.join();
        game.player.getInventory().setItem(4, stack(Items.DIAMOND, 5));
        game.player.getInventory().setSelectedSlot(4);

        // R marks the selected slot 4; the client's map holds the slot only after the server's
        // tick and then another client tick.
        tap(GLFW.GLFW_KEY_R);
        mc.tick();
        assertEquals(List.of(new ModPackets.MarkRestockSlotPayload(4)), sent());
        game.server.tickServer();
        mc.tick();

        assertEquals(Set.of(4), PunchtodepositClient.restockMarkedSlots.keySet());
        // A 4x2 bar at the top-left of hotbar slot 4: the hotbar starts at 427 / 2 - 91 = 122.
        assertEquals(List.of(new GuiGraphicsExtractor.Fill(203, 219, 207, 221, 0xFF55FF55)), hud().fills);
    }

    @Test
    void undoKeySendsUndoOnlyWithCtrlHeld() {
        TestClient.join();

        // Z alone sends nothing.
        tap(GLFW.GLFW_KEY_Z);
        mc.tick();
        assertTrue(sent().isEmpty());

        // With Left Ctrl held, one tap of Z sends exactly one undo.
        mc.keyPress(GLFW.GLFW_KEY_LEFT_CONTROL);
        tap(GLFW.GLFW_KEY_Z);
        mc.tick();
        assertEquals(List.of(new ModPackets.UndoPayload()), sent());
    }

    @Test
    void findChestKeyTogglesTheFinderListsUpToEightChestsAndRequeriesOnANewHeldItem() {
        TestGame game = TestClient.join();
        // Nine chests at x = 2 to 10 hold 1 to 9 diamonds, so the nearest holds 1.
        for (int i = 0; i < 9; i++) game.chest(new BlockPos(2 + i, 64, 0)).setItem(0, stack(Items.DIAMOND, i + 1));
        game.player.getInventory().setItem(0, stack(Items.DIAMOND, 1));
        game.player.getInventory().setItem(1, stack(Items.COBBLESTONE, 1));

        tap(GLFW.GLFW_KEY_G);
        mc.tick();
        assertTrue(PunchtodepositClient.chestFinderEnabled);
        assertTrue(!sent().isEmpty() && sent().stream().allMatch(p -> p instanceof ModPackets.FindChestPayload));
        game.server.tickServer();
        mc.tick();
        List<String> lines = texts(hud());
        // Nine chests match, but only a heading plus eight chest lines are drawn; the first chest
        // line is the nearest one, with 1 diamond two blocks away.
        assertEquals("Found Diamond in 9 chest(s):", lines.get(0));
        assertEquals("  1x  -  2m away", lines.get(1));
        assertEquals(9, lines.size());
        assertTrue(hud().texts.stream().allMatch(t -> t.color() >>> 24 == 0xFF), "the list is drawn opaque");
        // Ticking the client for the configured duration clears the drawn list.
        for (int i = 0; i < PunchToDepositConfig.chestFinderDurationTicks; i++) mc.tick();
        assertTrue(hud().texts.isEmpty(), "the list goes once its duration is over");

        // Same item (another count): no new query; another item: one.
        int queries = sent().size();
        game.player.getMainHandItem().setCount(3);
        mc.tick();
        assertEquals(queries, sent().size());
        game.player.getInventory().setSelectedSlot(1);
        mc.tick();
        assertEquals(List.of(new ModPackets.FindChestPayload()), sent().subList(queries, sent().size()));

        // The second G press switches the finder off, clears the positions and the HUD list, and
        // sends nothing beyond the queries already counted.
        tap(GLFW.GLFW_KEY_G);
        mc.tick();
        assertFalse(PunchtodepositClient.chestFinderEnabled);
        assertEquals(queries + 1, sent().size());
        assertTrue(PunchtodepositClient.chestFinderPositions.isEmpty());
        assertTrue(hud().texts.isEmpty());
    }

    @Test
    void lidOpensWhileAimedWithTheModKeyStaysOpenAcrossADoubleChestAndCloses() {
        TestGame game = TestClient.join();
        Level level = game.server.overworld();
        // A double chest facing north (its LEFT half's partner lies east), then two single chests.
        BlockPos left = CHEST, right = CHEST.relative(Direction.EAST);
        BlockPos single = CHEST.relative(Direction.SOUTH), single2 = single.relative(Direction.SOUTH);
        // Sets both halves' TYPE directly, so the two blocks form one double chest.
        level.setBlock(left, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
        level.setBlock(right, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
        level.setBlock(single, Blocks.CHEST.defaultBlockState(), 3);
        level.setBlock(single2, Blocks.CHEST.defaultBlockState(), 3);
        mc.keyPress(GLFW.GLFW_KEY_LEFT_ALT);

        aim(left);
        mc.tick();
        // Aiming at a chest with the mod key held opens its lid, and the block entity's openCount
        // rises to 1.
        assertEquals(1, ((ChestBlockEntity) level.getBlockEntity(left)).openCount);
        aim(right);
        mc.tick();
        // Moving the aim to the other half of the same double chest plays no close sound and no
        // second open.
        assertEquals(List.of(SoundEvents.CHEST_OPEN), sounds());

        aim(single);
        mc.tick();
        // Aiming at a single chest closes the double chest, and its right half's count returns to
        // 0.
        assertEquals(0, ((ChestBlockEntity) level.getBlockEntity(right)).openCount);
        // Two neighbouring single chests are two containers: close one, open the other.
        aim(single2);
        mc.tick();
        // Releasing the mod key closes the lid that is still open.
        mc.keyRelease(GLFW.GLFW_KEY_LEFT_ALT);
        mc.tick();
        assertEquals(List.of(SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE,
                SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE), sounds());
        assertEquals(0, ((ChestBlockEntity) level.getBlockEntity(single2)).openCount);
    }

    /**
     * Lists the sounds the client level recorded, in the order they played.
     */
    private static List<SoundEvent> sounds() { return mc.level.sounds.stream().map(Level.PlayedSound::sound).toList(); }

    @Test
    void transferLogMergesShowsNewestFirstLowestAndFades() {
        TestGame game = TestClient.join();
        // Two 16-diamond syncs carry the true flag and one 5-cobblestone sync carries false; the
        // true ones show as "-" in red and the false one as "+" in green.
        ServerPlayNetworking.send(game.player, new ModPackets.TransferSyncPayload(stack(Items.DIAMOND, 1), 16, true));
        ServerPlayNetworking.send(game.player, new ModPackets.TransferSyncPayload(stack(Items.DIAMOND, 1), 16, true));
        ServerPlayNetworking.send(game.player, new ModPackets.TransferSyncPayload(stack(Items.COBBLESTONE, 1), 5, false));
        mc.tick();

        List<GuiGraphicsExtractor.Text> log = hud().texts;
        // The two diamond syncs merge into one line of 32; the newest entry, the cobblestone,
        // comes first in the list but is drawn lower on screen.
        assertEquals(List.of("+ 5 Cobblestone", "- 32 Diamond"), log.stream().map(GuiGraphicsExtractor.Text::text).toList());
        assertTrue(log.get(0).y() > log.get(1).y());
        assertEquals(0xFF55FF55, log.get(0).color());

        // Each tick takes one off the 60-tick life; the last 20 fade: 10 left gives alpha 127.
        for (int i = 0; i < 49; i++) mc.tick();
        assertEquals(0x7FFF5555, hud().texts.get(1).color());
        // Ten more ticks use up the rest, and the log is empty.
        for (int i = 0; i < 10; i++) mc.tick();
        assertTrue(hud().texts.isEmpty());
    }

    @Test
    void hotkeyTipsShowTheKeysAndTheHotbarGlowsTheStackASingleDepositTakes() {
        TestGame game = TestClient.join();
        game.chest(CHEST);
        game.player.getInventory().setItem(0, stack(Items.DIAMOND, 5));
        game.player.getInventory().setItem(3, stack(Items.DIAMOND, 7));
        mc.keyPress(GLFW.GLFW_KEY_LEFT_ALT);
        aim(CHEST);

        GuiGraphicsExtractor frame = hud();
        // The tips name the mod key and the bulk key, then the clicks.
        assertEquals(List.of("[LEFT ALT] ", "[LEFT SHIFT] ", "+ [Left/Right Click]"), texts(frame));
        // With Keep Hand on, the other copy (hotbar slot 3) glows, not the held one.
        List<GuiGraphicsExtractor.Fill> glow = frame.fills.stream().filter(f -> (f.color() & 0xFFFFFF) == 0xFFFF55).toList();
        assertEquals(1, glow.size());
        // The glow starts at hotbar slot 3, 122 + 3 × 20, inset by 3.
        assertEquals(122 + 3 * 20 + 3, glow.get(0).x1());
    }

    @Test
    void joinHintNamesTheGuideKeyOnce() throws ReflectiveOperationException {
        // The hint flag is private and static, so it is cleared through reflection; this join then
        // shows the hint whatever earlier tests did.
        var shown = PunchtodepositClient.class.getDeclaredField("hasShownGuideHint");
        shown.setAccessible(true);
        shown.set(null, false);
        TestClient.join();
        mc.tick();
        assertEquals(List.of(Component.literal("PunchToDeposit: press O for the settings and guide.")), mc.player.messages);
        // A second join in the same run shows no hint, because the flag stays set.
        TestClient.join();
        mc.tick();
        assertTrue(mc.player.messages.isEmpty());
    }

    @Test
    void clientAnswersAHelloWithAHello() {
        TestGame game = TestClient.join();
        // The server sends a hello, and after one client tick the client has sent exactly one
        // hello back.
        ServerPlayNetworking.send(game.player, new ModPackets.HelloPayload());
        mc.tick();
        assertEquals(List.of(new ModPackets.HelloPayload()), sent());
    }
}
