/*
 * Draws a centred, three-tab in-game guide panel and rebuilds its buttons whenever the tab or a
 * setting changes. init lays out the widgets for the current page, and extractRenderState paints
 * the panel and that page's text at matching offsets. The page field survives rebuildWidgets, so
 * tab clicks only need to change it and rebuild. The Options tab adds toggle buttons that flip
 * static PunchToDepositConfig fields and save the config at once. Closing clears the client's
 * guideScreenOpen flag and returns to the parent screen.
 */
package com.obritia.punchtodeposit.client;

import com.obritia.punchtodeposit.PunchToDepositConfig;

import eu.midnightdust.lib.config.MidnightConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PunchToDepositGuideScreen extends Screen {
    /**
     * Both init and extractRenderState centre the panel with these sizes. For example, on an
     * 854-wide screen left = (854 - 420) / 2 = 217.
     */
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 244;

    private final Screen parent;
    /**
     * Starts on the Transfers tab and is kept across rebuildWidgets, because only the widgets are
     * rebuilt, not the screen.
     */
    private Page page = Page.TRANSFERS;

    private enum Page {
        TRANSFERS,
        TOOLS,
        OPTIONS
    }

    public PunchToDepositGuideScreen(Screen parent) {
        super(Component.translatable("screen.punchtodeposit.guide.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // This must match the origin computed in extractRenderState, or the buttons and the drawn
        // text drift apart.
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;

        // The three 126-wide tabs sit at offsets 12, 147 and 282 with 9-pixel gaps, so the last
        // one ends at 408 and leaves a 12-pixel right margin like the left one.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.punchtodeposit.guide.tab.transfers"), button -> {
            this.page = Page.TRANSFERS;
            // Rebuilding re-runs init, which adds or drops the quick-setting toggles for the newly
            // selected page.
            this.rebuildWidgets();
        }).bounds(left + 12, top + 34, 126, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.punchtodeposit.guide.tab.tools"), button -> {
            this.page = Page.TOOLS;
            this.rebuildWidgets();
        }).bounds(left + 147, top + 34, 126, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.punchtodeposit.guide.tab.options"), button -> {
            this.page = Page.OPTIONS;
            this.rebuildWidgets();
        }).bounds(left + 282, top + 34, 126, 20).build());

        // The toggles exist only on the Options page, where renderOptions leaves the space between
        // its description and its footer line free for them.
        if (this.page == Page.OPTIONS) {
            addQuickSettingButtons(left, top);
        }

        // Centred: left + (420 - 200) / 2 = left + 110, and placed 32 pixels above the panel
        // bottom, below the content box that ends 42 pixels above it.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(left + (PANEL_WIDTH - 200) / 2, top + PANEL_HEIGHT - 32, 200, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;

        // The backing fills come first so the page text and the buttons drawn afterwards lie on
        // top of them.
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xE6141B25);
        graphics.fill(left, top, left + PANEL_WIDTH, top + 2, 0xFFFFD65A);
        // The inner content box spans from top + 64 to top + 202. Every page starts its text 12
        // pixels inside it, at top + 76.
        graphics.fill(left + 8, top + 64, left + PANEL_WIDTH - 8, top + PANEL_HEIGHT - 42, 0x66101720);

        graphics.text(this.font, this.title, left + 12, top + 13, 0xFFFFD65A, true);
        graphics.text(this.font, Component.translatable("screen.punchtodeposit.guide.subtitle"), left + 12, top + 23, 0xFFB9C1CC, false);

        if (this.page == Page.TRANSFERS) {
            renderTransfers(graphics, left + 18, top + 76);
        } else if (this.page == Page.TOOLS) {
            renderTools(graphics, left + 18, top + 76);
        } else {
            renderOptions(graphics, left + 18, top + 76);
        }

        // Called last so the widgets are drawn over the panel background.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderTransfers(GuiGraphicsExtractor graphics, int x, int y) {
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.heading"), x, y, 0xFFFFD65A);
        // Deposit and withdraw both show the same modifier key. Only the translation text tells
        // the two actions apart.
        action(graphics, "screen.punchtodeposit.guide.transfers.deposit", key(PunchtodepositClient.modKey), x, y + 19);
        action(graphics, "screen.punchtodeposit.guide.transfers.withdraw", key(PunchtodepositClient.modKey), x, y + 37);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.bulk", key(PunchtodepositClient.bulkKey)), x, y + 55, 0xFF9FE6A0);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.empty_hand"), x, y + 81, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.shulker"), x, y + 99, 0xFFE5E9EF);
        // The lock text is filled with the configured mouse button name, not with a key binding.
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.lock", lockButtonName()), x, y + 117, 0xFFE5E9EF);
    }

    private void renderTools(GuiGraphicsExtractor graphics, int x, int y) {
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.heading"), x, y, 0xFFFFD65A);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.restock", key(PunchtodepositClient.markRestockKey)), x, y + 19, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.restock_status"), x, y + 37, 0xFF9FE6A0);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.finder", key(PunchtodepositClient.findChestKey)), x, y + 63, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.finder_status"), x, y + 81, 0xFF9FE6A0);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.settings"), x, y + 107, 0xFFE5E9EF);
    }

    /**
     * Only three lines are drawn. The gap from y + 18 to y + 118 is left for the toggle rows that
     * init places at top + 111, 137 and 163.
     */
    private void renderOptions(GuiGraphicsExtractor graphics, int x, int y) {
        line(graphics, Component.translatable("screen.punchtodeposit.guide.options.heading"), x, y, 0xFFFFD65A);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.options.description"), x, y + 18, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.options.more"), x, y + 118, 0xFFB9C1CC);
    }

    /**
     * Two columns at left + 18 and left + 218, each 184 wide, end at 202 and 402, inside the
     * 420-wide panel. Each lambda negates one static config field.
     */
    private void addQuickSettingButtons(int left, int top) {
        addToggle(left + 18, top + 111, "screen.punchtodeposit.guide.option.autorestock", PunchToDepositConfig.enableAutoRestock, () -> PunchToDepositConfig.enableAutoRestock = !PunchToDepositConfig.enableAutoRestock);
        addToggle(left + 218, top + 111, "screen.punchtodeposit.guide.option.finder", PunchToDepositConfig.enableChestFinder, () -> PunchToDepositConfig.enableChestFinder = !PunchToDepositConfig.enableChestFinder);
        addToggle(left + 18, top + 137, "screen.punchtodeposit.guide.option.empty_hand", PunchToDepositConfig.allowEmptyHand, () -> PunchToDepositConfig.allowEmptyHand = !PunchToDepositConfig.allowEmptyHand);
        addToggle(left + 218, top + 137, "screen.punchtodeposit.guide.option.keep_hand", PunchToDepositConfig.keepHand, () -> PunchToDepositConfig.keepHand = !PunchToDepositConfig.keepHand);
        addToggle(left + 18, top + 163, "screen.punchtodeposit.guide.option.shulkers", PunchToDepositConfig.enableShulkers, () -> PunchToDepositConfig.enableShulkers = !PunchToDepositConfig.enableShulkers);
        addToggle(left + 218, top + 163, "screen.punchtodeposit.guide.option.tips", PunchToDepositConfig.enableTips, () -> PunchToDepositConfig.enableTips = !PunchToDepositConfig.enableTips);
    }

    /**
     * The label is built from the value passed in when init ran, so it would go stale if the
     * button did not rebuild the widgets after toggling.
     */
    private void addToggle(int x, int y, String name, boolean enabled, Runnable toggle) {
        Component label = Component.translatable(name)
                .append(": ")
                .append(Component.translatable(enabled ? "screen.punchtodeposit.guide.enabled" : "screen.punchtodeposit.guide.disabled"));

        this.addRenderableWidget(Button.builder(label, button -> {
            toggle.run();
            // Saves the changed field to disk right away through MidnightConfig.
            MidnightConfig.write("punchtodeposit");
            // The rebuild re-reads the config fields, so the label now shows the new enabled or
            // disabled state.
            this.rebuildWidgets();
        }).bounds(x, y, 184, 20).build());
    }

    private void action(GuiGraphicsExtractor graphics, String translationKey, String modifier, int x, int y) {
        line(graphics, Component.translatable(translationKey, modifier), x, y, 0xFFE5E9EF);
    }

    private void line(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
        graphics.text(this.font, text, x, y, color, false);
    }

    private static String key(KeyMapping keyMapping) {
        // Wraps the upper-cased display name of the current binding in brackets. A key bound to G
        // shows as "[G]".
        return "[" + keyMapping.getTranslatedKeyMessage().getString().toUpperCase() + "]";
    }

    private static String lockButtonName() {
        // Value 0 gives left-click and 1 gives right-click. Any other value falls to middle-click.
        return switch (PunchToDepositConfig.itemLockMouseButton) {
            case 0 -> "left-click";
            case 1 -> "right-click";
            default -> "middle-click";
        };
    }

    @Override
    public void onClose() {
        // The flag must be cleared before the screen switch so the client no longer treats the
        // guide as open.
        PunchtodepositClient.guideScreenOpen = false;
        this.minecraft.setScreenAndShow(this.parent);
    }
}
