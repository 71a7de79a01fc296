/*
 * Drives the settings screen that the O key opens. Widgets are found by the start of their label
 * and clicked or dragged 10 pixels below their top edge, then labels, PunchToDepositConfig fields
 * and the punchtodeposit.json file under Fabric's config folder are checked. Each public config
 * field is saved before each test, then restored and written to the file afterwards, because the
 * tests change both. The screen's first seven children are the tabs, and the widgets after them
 * belong to the open tab.
 */
package com.obritia.punchtodeposit.client;

import static com.obritia.punchtodeposit.TestGame.stack;
import static com.obritia.punchtodeposit.client.TestClient.mc;
import static com.obritia.punchtodeposit.client.TestClient.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritia.punchtodeposit.PunchToDepositConfig;
import com.obritia.punchtodeposit.TestGame;
import com.obritia.punchtodeposit.network.ModPackets;

import eu.midnightdust.lib.config.MidnightConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The settings screen the guide key opens, clicked and dragged as a player would. */
class SettingsScreenTest {
    /**
     * Filled per test, since JUnit makes a new instance for each test method by default.
     */
    private final Map<Field, Object> saved = new HashMap<>();

    @BeforeEach
    void saveSettings() throws IllegalAccessException {
        // Snapshots each public field of the config class; they are static, so they are read with
        // a null receiver.
        for (Field f : PunchToDepositConfig.class.getFields()) saved.put(f, f.get(null));
    }

    @AfterEach
    void restoreSettings() throws IllegalAccessException {
        for (Map.Entry<Field, Object> e : saved.entrySet()) e.getKey().set(null, e.getValue());
        // Writes the restored values back, so the file matches them again before the next test
        // reads it.
        MidnightConfig.write("punchtodeposit");
    }

    /**
     * Taps O, runs one client tick in which the key is handled, and returns whatever screen is
     * then open, or null.
     */
    private static Screen open() {
        tap(GLFW.GLFW_KEY_O);
        mc.tick();
        return mc.screen;
    }

    /**
     * Prefix match, so "Check interval" finds the slider labelled "Check interval: 500 ticks";
     * throws if no widget matches.
     */
    private static AbstractWidget widget(String label) {
        return mc.screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    /**
     * Clicks at x, 10 pixels below the widget's top.
     */
    private static void click(AbstractWidget w, double x) {
        mc.screen.mouseClicked(new MouseButtonEvent(x, w.getY() + 10, 0), false);
    }

    /**
     * Clicks the horizontal middle of the widget with the given label.
     */
    private static void click(String label) {
        AbstractWidget w = widget(label);
        click(w, w.getX() + w.getWidth() / 2.0);
    }

    /**
     * Drags to x with a movement of 1 pixel along x and none along y.
     */
    private static void drag(AbstractWidget w, double x) {
        mc.screen.mouseDragged(new MouseButtonEvent(x, w.getY() + 10, 0), 1, 0);
    }

    /**
     * Reads the whole file as text, so a test can tell whether a click rewrote it.
     */
    private static String config() throws IOException {
        return Files.readString(FabricLoader.getInstance().getConfigDir().resolve("punchtodeposit.json"));
    }

    @Test
    void guideKeyOpensTheSettingsScreenOnceAndDoneClosesIt() {
        TestClient.join();
        // This tap plus the one inside open gives two presses before a tick; the screen still
        // opens once, and no click is left queued.
        tap(GLFW.GLFW_KEY_O);
        Screen screen = open();
        assertTrue(screen instanceof PunchToDepositMenuScreen);
        assertTrue(PunchtodepositClient.guideScreenOpen);
        assertFalse(PunchtodepositClient.guideKey.consumeClick());
        // A further press while the screen is open keeps the same screen instance.
        open();
        assertSame(screen, mc.screen);

        // Done closes the screen and clears the open flag, after which O opens it again.
        click("Done");
        assertNull(mc.screen);
        assertFalse(PunchtodepositClient.guideScreenOpen);
        assertTrue(open() instanceof PunchToDepositMenuScreen);
    }

    @Test
    void sevenTabsWhoseTogglesAndSlidersChangeTheirSettingAndWriteTheConfig() throws IOException {
        TestClient.join();
        open();
        List<String> tabs = List.of("General", "Visuals", "Shulkers", "Auto-Restock", "Chest Finder", "Undo", "Guide");
        assertEquals(tabs, mc.screen.children().subList(0, 7).stream().map(w -> w.getMessage().getString()).toList());

        int toggles = 0, sliders = 0;
        for (String tab : tabs) {
            click(tab);
            // Children from index 7 on belong to the open tab; every click must change the
            // widget's label and the file.
            for (int i = 7; i < mc.screen.children().size(); i++) {
                AbstractWidget w = mc.screen.children().get(i);
                String label = w.getMessage().getString(), before = config();
                if (w instanceof AbstractSliderButton) {
                    // Clicking one pixel inside a slider's right end moves it to its top value.
                    click(w, w.getX() + w.getWidth() - 1);
                    sliders++;
                } else if (!label.equals("Done")) {
                    // A toggle is clicked one pixel inside its left edge, then fetched again by
                    // index, so the label check reads the widget now in that position.
                    click(w, w.getX() + 1);
                    w = mc.screen.children().get(i);
                    toggles++;
                } else {
                    continue;
                }
                assertNotEquals(label, w.getMessage().getString());
                assertNotEquals(before, config());
            }
        }
        // These are the totals across all seven tabs, with Done left out.
        assertEquals(11, toggles);
        assertEquals(5, sliders);
    }

    @Test
    void slidersRoundToWholeValuesClampToTheirRangeAndLabelARadiusOfZero() throws IOException {
        TestClient.join();
        // 500 lies above the interval slider's range, and radius 0 means the search follows the
        // view distance.
        PunchToDepositConfig.restockCheckIntervalTicks = 500;
        PunchToDepositConfig.restockRadius = 0;
        open();
        click("Auto-Restock");
        assertEquals("Search radius: Infinite (view distance)", widget("Search radius").getMessage().getString());
        AbstractWidget interval = widget("Check interval");
        // Beyond the range, the slider starts at its right end; the label shows the stored value.
        assertEquals("Check interval: 500 ticks", interval.getMessage().getString());

        // 35.6 steps into 5..200 round to 36, so 41 is stored.
        click(interval, interval.getX() + 4 + 35.6 / 195 * (interval.getWidth() - 8));
        assertEquals(41, PunchToDepositConfig.restockCheckIntervalTicks);
        // Dragging 50 pixels past either end clamps the value to 5 or 200.
        drag(interval, interval.getX() - 50);
        assertEquals(5, PunchToDepositConfig.restockCheckIntervalTicks);
        drag(interval, interval.getX() + interval.getWidth() + 50);
        assertEquals(200, PunchToDepositConfig.restockCheckIntervalTicks);
        assertEquals("Check interval: 200 ticks", interval.getMessage().getString());
        // The clamped value reaches the file as well.
        assertTrue(config().contains("\"restockCheckIntervalTicks\": 200"));
    }

    @Test
    void guideTabShowsTheKeyNamesAndTheSessionTotals() {
        TestGame game = TestClient.join();
        // The totals are reset, so the sums come only from the three syncs below: 16 + 16 = 32
        // deposited and 5 withdrawn.
        PunchtodepositClient.sessionDepositedItems = 0;
        PunchtodepositClient.sessionWithdrawnItems = 0;
        ServerPlayNetworking.send(game.player, new ModPackets.TransferSyncPayload(stack(Items.DIAMOND, 1), 16, true));
        ServerPlayNetworking.send(game.player, new ModPackets.TransferSyncPayload(stack(Items.DIAMOND, 1), 16, true));
        ServerPlayNetworking.send(game.player, new ModPackets.TransferSyncPayload(stack(Items.COBBLESTONE, 1), 5, false));
        mc.tick();
        open();
        click("Guide");

        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        // Renders the Guide tab into a fresh frame with the mouse at 0, 0.
        mc.screen.extractRenderState(frame, 0, 0, 1);
        List<String> texts = TestClient.texts(frame);
        // Each expected line only has to appear somewhere in the frame; order and other lines are
        // not checked.
        for (String line : List.of("[LEFT ALT] + left click: deposit", "[LEFT SHIFT]: move all matching items", "[K]: lock or unlock an inventory slot",
                "Ctrl + [Z]: undo last transfer", "[O]: open these settings", "Deposited: 32 items", "Withdrawn: 5 items")) {
            assertTrue(texts.contains(line), line);
        }
    }
}
