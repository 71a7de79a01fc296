/*
 * Calls the mod's mixin handlers directly through reflection, passing the callback objects an
 * injection would pass, and checks what follows. The screen handlers run on a subclass of
 * ScreenClickMixin whose hovered slot the test sets. Their effects show as payloads in
 * TestClient.sent, as server-side changes after a server tick, and as fills and tooltips recorded
 * in a GuiGraphicsExtractor. The renderer handler runs on a LevelRendererMixin whose outlines are
 * read from a SubmitNodeCollector. Each test starts from TestClient.join.
 */
package com.obritia.punchtodeposit.mixin;

import static com.obritia.punchtodeposit.TestGame.stack;
import static com.obritia.punchtodeposit.client.TestClient.mc;
import static com.obritia.punchtodeposit.client.TestClient.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obritia.punchtodeposit.TestGame;
import com.obritia.punchtodeposit.client.PunchtodepositClient;
import com.obritia.punchtodeposit.client.TestClient;
import com.obritia.punchtodeposit.network.ModPackets;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixins cannot run here, so their handlers are called as the injections would call them: on a
 * container screen (a subclass standing in for the mixed-in AbstractContainerScreen) and on the
 * level renderer.
 */
class MixinHandlersTest {
    /** The container screen as the mixin sees it: the slot under the mouse. */
    static final class ContainerScreen extends ScreenClickMixin {
        /**
         * Picks the slot by its number in the player's inventory menu, and the key handler sends
         * that same number: hover(3) yields ToggleItemLockPayload(3).
         */
        ContainerScreen hover(int menuSlot) {
            hoveredSlot = mc.player.inventoryMenu.getSlot(menuSlot);
            return this;
        }

        Object call(String handler, Object... args) throws ReflectiveOperationException {
            // Matches by name only and takes the first hit, so a handler name must not be
            // overloaded, and args must fit its parameters in order or invoke throws.
            Method m = Arrays.stream(ScreenClickMixin.class.getDeclaredMethods()).filter(x -> x.getName().equals(handler)).findFirst().orElseThrow();
            m.setAccessible(true);
            return m.invoke(this, args);
        }

        Boolean keyPressed(int key) throws ReflectiveOperationException {
            // The callback is cancellable, so the handler can set a return value; when it sets
            // none, getReturnValue stays null, which is how the empty-slot case shows.
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("keyPressed", true);
            call("onKeyPressed", new KeyEvent(key, 0, 0), cir);
            return cir.getReturnValue();
        }
    }

    /**
     * True when some tooltip line reads exactly "Locked" with yellow then bold, in that order,
     * since List.equals compares order.
     */
    private static boolean saysLocked(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).stream()
                .anyMatch(l -> l.getString().equals("Locked") && ((MutableComponent) l).getStyles().equals(List.of(ChatFormatting.YELLOW, ChatFormatting.BOLD)));
    }

    /**
     * K over menu slot 5, which is empty, returns null and sends nothing, while over slot 3 it
     * returns true and sends one toggle payload. The lock shows only once a server tick applies
     * it, and a middle click on the same slot toggles it off.
     */
    @Test
    void itemLockKeyAndLockButtonOverAFilledSlotToggleTheLockShownInTheTooltip() throws ReflectiveOperationException {
        TestGame game = TestClient.join();
        ItemStack diamonds = stack(Items.DIAMOND, 5);
        game.player.getInventory().setItem(3, diamonds);
        ContainerScreen screen = new ContainerScreen();

        assertNull(screen.hover(5).keyPressed(GLFW.GLFW_KEY_K));
        assertTrue(sent().isEmpty());
        assertEquals(true, screen.hover(3).keyPressed(GLFW.GLFW_KEY_K));
        assertEquals(List.of(new ModPackets.ToggleItemLockPayload(3)), sent());
        game.server.tickServer();
        assertTrue(saysLocked(diamonds));

        // Button 2 is the middle button, and the hovered slot is still slot 3.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("mouseClicked", true);
        screen.call("onMouseClicked", new MouseButtonEvent(0, 0, 2), false, cir);
        assertEquals(true, cir.getReturnValue());
        game.server.tickServer();
        assertFalse(saysLocked(diamonds));
    }

    /**
     * Marking needs a server tick to apply the payload and then a client tick before
     * restockMarkedSlots holds slot 20.
     */
    @Test
    void restockKeyInAScreenMarksTheSlotWhichGetsATintAndAnEmptySlotTooltip() throws ReflectiveOperationException {
        TestGame game = TestClient.join();
        game.player.getInventory().setItem(20, stack(Items.DIAMOND, 5));
        ContainerScreen screen = new ContainerScreen().hover(20);

        assertEquals(true, screen.keyPressed(GLFW.GLFW_KEY_R));
        assertEquals(List.of(new ModPackets.MarkRestockSlotPayload(20)), sent());
        game.server.tickServer();
        mc.tick();
        assertTrue(PunchtodepositClient.restockMarkedSlots.containsKey(20));

        Slot slot = mc.player.inventoryMenu.getSlot(20);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.call("onExtractSlot", graphics, slot, 0, 0, new CallbackInfo("extractSlot", false));
        // The tint is the first of five fills and covers the 16 by 16 square starting at the
        // slot's own x and y.
        assertEquals(5, graphics.fills.size());
        assertEquals(new GuiGraphicsExtractor.Fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x2255FF55), graphics.fills.get(0));

        // Once the slot is emptied, the tooltip still names the item the mark remembers, followed
        // by the restock line.
        game.player.getInventory().setItem(20, ItemStack.EMPTY);
        screen.call("onExtractTooltip", graphics, 0, 0, new CallbackInfo("extractTooltip", false));
        assertEquals(List.of("Diamond", "Restock slot"), graphics.tooltip.stream().map(Component::getString).toList());
    }

    /**
     * The double chest spans x 2 to 3 at y 64, z 0, and the camera sits at (0.5, 65, 0.5). Three
     * positions give only two outlines, because the right half is folded into the left's shape
     * instead of being drawn again.
     */
    @Test
    void finderOutlinesDrawEachResultOnceMergingADoubleChestThroughWalls() throws ReflectiveOperationException {
        TestGame game = TestClient.join();
        Level level = game.server.overworld();
        BlockPos left = new BlockPos(2, 64, 0), right = left.relative(Direction.EAST), single = new BlockPos(-3, 64, 5);
        level.setBlock(left, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
        level.setBlock(right, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
        level.setBlock(single, Blocks.CHEST.defaultBlockState(), 3);
        PunchtodepositClient.chestFinderEnabled = true;
        PunchtodepositClient.chestFinderPositions = List.of(left, right, single);

        LevelRendererMixin renderer = new LevelRendererMixin();
        // The renderer is built outside the game, so its gameRenderer field is set by reflection
        // before the handler runs.
        Field gameRenderer = LevelRendererMixin.class.getDeclaredField("gameRenderer");
        gameRenderer.setAccessible(true);
        gameRenderer.set(renderer, new GameRenderer());
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = new Vec3(0.5, 65, 0.5);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        Method handler = LevelRendererMixin.class.getDeclaredMethod("onChestFinderOutlineInject",
                LevelRenderState.class, SubmitNodeCollector.class, boolean.class, CallbackInfo.class);
        handler.setAccessible(true);
        handler.invoke(renderer, state, collector, false, new CallbackInfo("submitFeatures", false));

        assertEquals(2, collector.outlines.size());
        SubmitNodeCollector.ShapeOutline pair = collector.outlines.get(0);
        // Translation is block minus camera: 2 - 0.5 = 1.5, 64 - 65 = -1 and 0 - 0.5 = -0.5. The
        // single chest below gives -3 - 0.5 = -3.5 on x.
        assertEquals(List.of(1.5, -1.0, -0.5), List.of(pair.translation().x, pair.translation().y, pair.translation().z));
        List<AABB> boxes = pair.shape().toAabbs();
        // The merged shape holds two boxes, the second running from x 1 to x 2, so together they
        // cover both chest blocks from the left one's origin.
        assertEquals(List.of(0.0, 1.0, 2.0), List.of(boxes.get(0).minX, boxes.get(1).minX, boxes.get(1).maxX));
        assertEquals(-3.5, collector.outlines.get(1).translation().x);
        assertEquals(0xFF55FF55, pair.color());
        assertEquals(2.5f, pair.lineWidth());
        // With no depth test in the render type's pipeline, the outline is drawn through walls.
        assertFalse(pair.renderType().setup().pipeline().depthTest());
    }

    @Test
    void mixinConfigListsBothMixinsAsClientMixins() throws Exception {
        JsonObject config;
        try (Reader r = new InputStreamReader(getClass().getResourceAsStream("/punchtodeposit.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(r).getAsJsonObject();
        }
        List<String> client = config.getAsJsonArray("client").asList().stream().map(e -> e.getAsString()).toList();
        assertEquals(List.of("LevelRendererMixin", "ScreenClickMixin"), client);
        for (String name : client) Class.forName(config.get("package").getAsString() + "." + name);
    }
}
