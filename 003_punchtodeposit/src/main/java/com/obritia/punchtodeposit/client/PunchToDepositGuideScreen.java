package com.obritia.punchtodeposit.client;

import com.obritia.punchtodeposit.PunchToDepositConfig;

import eu.midnightdust.lib.config.MidnightConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Three-page help panel of fixed size, 420 by 244, centred on screen. Switching pages rebuilds the
 * widgets, so the page field decides which buttons exist.
 */
public final class PunchToDepositGuideScreen extends Screen {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 244;
    private final Screen parent;
    private Page page = Page.TRANSFERS;

    private enum Page { TRANSFERS, TOOLS, OPTIONS }

    public PunchToDepositGuideScreen(Screen parent) {
        super(Component.translatable("screen.punchtodeposit.guide.title"));
        this.parent = parent;
    }
	@Override protected void init() {
        // This centring must match the one in extractRenderState, or the buttons drift off the
        // painted panel. On a window narrower than 420, left goes negative.
        int left = (this.width - PANEL_WIDTH) / 2; int top = (this.height - PANEL_HEIGHT) / 2;
        // rebuildWidgets reruns init, so the toggle buttons for the options page appear or vanish.
        // The tabs are 126 wide at 12, 147 and 282, which leaves 9-pixel gaps and ends at 408, a
        // 12-pixel margin.
        addRenderableWidget(Button.builder(Component.translatable("screen.punchtodeposit.guide.tab.transfers"), b -> { page = Page.TRANSFERS; this.rebuildWidgets(); }).bounds(left + 12, top + 34, 126, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.punchtodeposit.guide.tab.tools"), b -> { page = Page.TOOLS; this.rebuildWidgets(); }).bounds(left + 147, top + 34, 126, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.punchtodeposit.guide.tab.options"), b -> { page = Page.OPTIONS; this.rebuildWidgets(); }).bounds(left + 282, top + 34, 126, 20).build());
        // Quick toggles exist only on the options page. Other pages get no clickable settings.
        if (page == Page.OPTIONS) addQuickSettingButtons(left, top);
        // Centred: 110 + 200/2 = 210, half of 420. It spans top+212 to top+232, inside the
        // 42-pixel strip below the content box.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(left + 110, top + PANEL_HEIGHT - 32, 200, 20).build());
    }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - PANEL_WIDTH) / 2; int top = (this.height - PANEL_HEIGHT) / 2;
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xE6141B25);
        graphics.fill(left, top, left + PANEL_WIDTH, top + 2, 0xFFFFD65A);
        // Content box from top+64 to 42 above the bottom. Page text starts at top+76, inside it.
        graphics.fill(left + 8, top + 64, left + PANEL_WIDTH - 8, top + PANEL_HEIGHT - 42, 0x66101720);
        graphics.text(font, title, left + 12, top + 13, 0xFFFFD65A, true);
        graphics.text(font, Component.translatable("screen.punchtodeposit.guide.subtitle"), left + 12, top + 23, 0xFFB9C1CC, false);
        if (page == Page.TRANSFERS) renderTransfers(graphics, left + 18, top + 76);
        else if (page == Page.TOOLS) renderTools(graphics, left + 18, top + 76);
        else renderOptions(graphics, left + 18, top + 76);
        // Widgets are drawn after the fills, so buttons sit on top of the panel background.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
    private void renderTransfers(GuiGraphicsExtractor graphics, int x, int y) {
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.heading"), x, y, 0xFFFFD65A);
        action(graphics, "screen.punchtodeposit.guide.transfers.deposit", key(PunchtodepositClient.modKey), x, y + 19);
        action(graphics, "screen.punchtodeposit.guide.transfers.withdraw", key(PunchtodepositClient.modKey), x, y + 37);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.bulk", key(PunchtodepositClient.bulkKey)), x, y + 55, 0xFF9FE6A0);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.empty_hand"), x, y + 81, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.shulker"), x, y + 99, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.transfers.lock", key(PunchtodepositClient.itemLockKey)), x, y + 117, 0xFFE5E9EF);
    }
    private void renderTools(GuiGraphicsExtractor graphics, int x, int y) {
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.heading"), x, y, 0xFFFFD65A);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.restock", key(PunchtodepositClient.markRestockKey)), x, y + 19, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.restock_status"), x, y + 37, 0xFF9FE6A0);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.finder", key(PunchtodepositClient.findChestKey)), x, y + 63, 0xFFE5E9EF);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.finder_status"), x, y + 81, 0xFF9FE6A0);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.tools.settings"), x, y + 107, 0xFFE5E9EF);
    }
    private void renderOptions(GuiGraphicsExtractor graphics, int x, int y) {
        line(graphics, Component.translatable("screen.punchtodeposit.guide.options.heading"), x, y, 0xFFFFD65A);
        line(graphics, Component.translatable("screen.punchtodeposit.guide.options.description"), x, y + 18, 0xFFE5E9EF);
        // Drawn at top+194, below the last toggle row, which ends at top+163+20 = top+183.
        line(graphics, Component.translatable("screen.punchtodeposit.guide.options.more"), x, y + 118, 0xFFB9C1CC);
    }
    private void addQuickSettingButtons(int left, int top) {
        // Each label takes the flag's value at build time. It shows the new state only because
        // addToggle rebuilds after flipping. Two columns, 18 to 202 and 218 to 402.
        addToggle(left + 18, top + 111, "screen.punchtodeposit.guide.option.autorestock", PunchToDepositConfig.enableAutoRestock, () -> PunchToDepositConfig.enableAutoRestock = !PunchToDepositConfig.enableAutoRestock);
        addToggle(left + 218, top + 111, "screen.punchtodeposit.guide.option.finder", PunchToDepositConfig.enableChestFinder, () -> PunchToDepositConfig.enableChestFinder = !PunchToDepositConfig.enableChestFinder);
        addToggle(left + 18, top + 137, "screen.punchtodeposit.guide.option.empty_hand", PunchToDepositConfig.allowEmptyHand, () -> PunchToDepositConfig.allowEmptyHand = !PunchToDepositConfig.allowEmptyHand);
        addToggle(left + 218, top + 137, "screen.punchtodeposit.guide.option.keep_hand", PunchToDepositConfig.keepHand, () -> PunchToDepositConfig.keepHand = !PunchToDepositConfig.keepHand);
        addToggle(left + 18, top + 163, "screen.punchtodeposit.guide.option.shulkers", PunchToDepositConfig.enableShulkers, () -> PunchToDepositConfig.enableShulkers = !PunchToDepositConfig.enableShulkers);
        addToggle(left + 218, top + 163, "screen.punchtodeposit.guide.option.tips", PunchToDepositConfig.enableTips, () -> PunchToDepositConfig.enableTips = !PunchToDepositConfig.enableTips);
    }
    private void addToggle(int x, int y, String name, boolean enabled, Runnable toggle) {
        Component label = Component.translatable(name).append(": ").append(Component.translatable(enabled ? "screen.punchtodeposit.guide.enabled" : "screen.punchtodeposit.guide.disabled"));
        // Order matters: flip the static field, write the config file, then rebuild so the label
        // reads the flipped value. Each click writes the file.
        addRenderableWidget(Button.builder(label, b -> { toggle.run(); MidnightConfig.write("punchtodeposit"); this.rebuildWidgets(); }).bounds(x, y, 184, 20).build());
    }
    private void action(GuiGraphicsExtractor graphics, String translationKey, String modifier, int x, int y) { line(graphics, Component.translatable(translationKey, modifier), x, y, 0xFFE5E9EF); }
    private void line(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) { graphics.text(font, text, x, y, color, false); }
    /**
     * Bracketed, upper-cased key name; a binding shown as "Left Alt" becomes "[LEFT ALT]".
     */
    private static String key(KeyMapping keyMapping) { return "[" + keyMapping.getTranslatedKeyMessage().getString().toUpperCase() + "]"; }
    /**
     * Clears the guide-open flag before going back to the screen this was opened from.
     */
    @Override public void onClose() { PunchtodepositClient.guideScreenOpen = false; minecraft.setScreenAndShow(parent); }
}
