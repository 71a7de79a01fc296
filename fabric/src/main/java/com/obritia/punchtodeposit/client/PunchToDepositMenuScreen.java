/*
 * Builds a tabbed settings screen whose controls read and write static fields of
 * PunchToDepositConfig through small getter and setter lambdas. init lays out a sidebar of tab
 * buttons, then only the selected tab's controls, and a Done button. Tab clicks and toggles call
 * rebuildWidgets so init runs again with the new tab or value. Toggles save and rebuild on each
 * click, while sliders save on each value change without rebuilding. The Guide tab has no widgets
 * and is painted as text, and closing clears PunchtodepositClient.guideScreenOpen before returning
 * to the parent screen.
 */
package com.obritia.punchtodeposit.client;

import com.obritia.punchtodeposit.PunchToDepositConfig;

import eu.midnightdust.lib.config.MidnightConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PunchToDepositMenuScreen extends Screen {
	private static final int MARGIN = 8;
	private static final int PANEL_MAX_WIDTH = 520;
	private static final int PANEL_MAX_HEIGHT = 260;
	private static final int PAGE_TOP_OFFSET = 36;
	private static final int PAGE_CONTENT_PADDING = 10;
	private static final int MAIN_BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 20;
	private static final int SIDEBAR_WIDTH = 100;
	private static final int TAB_TOP = 28;
	/**
	 * Leaves 6 px on each side of a tab button inside the sidebar, matching tabX = left + 6 in
	 * init.
	 */
	private static final int TAB_WIDTH = SIDEBAR_WIDTH - 12;
	/**
	 * Button height 20 plus a 1 px gap; seven tabs end at top + 28 + 6 * 21 + 20 = top + 174.
	 */
	private static final int TAB_SPACING = 21;

	private final Screen parent;
	/**
	 * Kept as a field so it survives rebuildWidgets; a new screen instance starts on GENERAL
	 * again.
	 */
	private Tab tab = Tab.GENERAL;

	/**
	 * Each control gets a lambda pair bound to one config field, so widgets share no state besides
	 * the static config.
	 */
	private interface BooleanGetter { boolean get(); }
	private interface BooleanSetter { void set(boolean value); }
	private interface IntGetter { int get(); }
	private interface IntSetter { void set(int value); }
	private interface IntLabel { String label(int value); }

	private enum Tab {
		GENERAL("General"), VISUALS("Visuals"), SHULKERS("Shulkers"), RESTOCK("Auto-Restock"),
		FINDER("Chest Finder"), UNDO("Undo"), GUIDE("Guide");
		final String label;
		Tab(String label) { this.label = label; }
	}

	public PunchToDepositMenuScreen(Screen parent) {
		super(Component.literal("PunchToDeposit Settings"));
		this.parent = parent;
	}

	@Override protected void init() {
		int left = panelLeft(), top = panelTop();
		int tabX = left + 6, tabY = top + TAB_TOP;
		for (Tab value : Tab.values()) {
			Tab selected = value;
			// Stores the chosen tab and rebuilds so init lays out that tab's page.
			addRenderableWidget(Button.builder(Component.literal(value.label), button -> { tab = selected; this.rebuildWidgets(); })
					.bounds(tabX, tabY, TAB_WIDTH, BUTTON_HEIGHT).build());
			tabY += TAB_SPACING;
		}

		// Example: screen width 600 gives panelWidth 520 and left 40, so contentX = 150 and
		// contentWidth = 560 - 150 - 8 = 402.
		int contentX = left + SIDEBAR_WIDTH + PAGE_CONTENT_PADDING;
		int contentY = top + PAGE_TOP_OFFSET;
		int contentWidth = panelRight() - contentX - MARGIN;
		switch (tab) {
			case GENERAL -> addGeneral(contentX, contentY, contentWidth);
			case VISUALS -> addVisuals(contentX, contentY, contentWidth);
			case SHULKERS -> addShulkers(contentX, contentY, contentWidth);
			case RESTOCK -> addRestock(contentX, contentY, contentWidth);
			case FINDER -> addFinder(contentX, contentY, contentWidth);
			case UNDO -> addUndo(contentX, contentY, contentWidth);
			// Adds no widgets; renderGuide draws this page in extractRenderState.
			case GUIDE -> { }
		}
		// Centred at the bottom: with panel width 520 it sits at left + 210, 8 px above the
		// panel's lower edge.
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
				.bounds(left + (panelWidth() - MAIN_BUTTON_WIDTH) / 2, panelBottom() - BUTTON_HEIGHT - MARGIN, MAIN_BUTTON_WIDTH, BUTTON_HEIGHT).build());
	}

	private void addGeneral(int x, int y, int w) {
		// Rows are 24 px apart: a 20 px control plus a 4 px gap.
		addToggle(x, y,        w, "Allow empty-hand actions", () -> PunchToDepositConfig.allowEmptyHand, v -> PunchToDepositConfig.allowEmptyHand = v);
		addToggle(x, y + 24,   w, "Keep one in hand", () -> PunchToDepositConfig.keepHand, v -> PunchToDepositConfig.keepHand = v);
		addToggle(x, y + 48,   w, "Sort bulk deposits", () -> PunchToDepositConfig.smartSortOnBulkDeposit, v -> PunchToDepositConfig.smartSortOnBulkDeposit = v);
	}

	private void addVisuals(int x, int y, int w) {
		addToggle(x, y,      w, "Show transfer log", () -> PunchToDepositConfig.enableItemTracker, v -> PunchToDepositConfig.enableItemTracker = v);
		addToggle(x, y + 24, w, "Show HUD tips", () -> PunchToDepositConfig.enableTips, v -> PunchToDepositConfig.enableTips = v);
		addToggle(x, y + 48, w, "Highlight hotbar matches", () -> PunchToDepositConfig.enableHotbarGlow, v -> PunchToDepositConfig.enableHotbarGlow = v);
	}

	private void addShulkers(int x, int y, int w) {
		addToggle(x, y,      w, "Enable shulker support", () -> PunchToDepositConfig.enableShulkers, v -> PunchToDepositConfig.enableShulkers = v);
		addToggle(x, y + 24, w, "Deep-read shulker contents", () -> PunchToDepositConfig.deepReadShulkers, v -> PunchToDepositConfig.deepReadShulkers = v);
	}

	private void addRestock(int x, int y, int w) {
		addToggle(x, y,      w, "Enable auto-restock", () -> PunchToDepositConfig.enableAutoRestock, v -> PunchToDepositConfig.enableAutoRestock = v);
		// 0 is allowed and shown by radiusLabel as infinite.
		addSlider(x, y + 24, w, "Search radius", () -> PunchToDepositConfig.restockRadius, v -> PunchToDepositConfig.restockRadius = v, 0, 32, this::radiusLabel);
		addSlider(x, y + 48, w, "Check interval", () -> PunchToDepositConfig.restockCheckIntervalTicks, v -> PunchToDepositConfig.restockCheckIntervalTicks = v, 5, 200, value -> value + " ticks");
	}

	private void addFinder(int x, int y, int w) {
		addToggle(x, y,      w, "Enable chest finder", () -> PunchToDepositConfig.enableChestFinder, v -> PunchToDepositConfig.enableChestFinder = v);
		addSlider(x, y + 24, w, "Search radius", () -> PunchToDepositConfig.chestFinderRadius, v -> PunchToDepositConfig.chestFinderRadius = v, 0, 128, this::radiusLabel);
		addSlider(x, y + 48, w, "Result duration", () -> PunchToDepositConfig.chestFinderDurationTicks, v -> PunchToDepositConfig.chestFinderDurationTicks = v, 20, 400, value -> value + " ticks");
	}

	private void addUndo(int x, int y, int w) {
		addToggle(x, y,      w, "Enable undo", () -> PunchToDepositConfig.enableUndo, v -> PunchToDepositConfig.enableUndo = v);
		addSlider(x, y + 24, w, "Undo history", () -> PunchToDepositConfig.undoHistoryDepth, v -> PunchToDepositConfig.undoHistoryDepth = v, 1, 25, value -> value + " actions");
	}

	private void addToggle(int x, int y, int w, String label, BooleanGetter getter, BooleanSetter setter) {
		// The On/Off text is fixed when the button is built, so the click must rebuild for the
		// label to change.
		addRenderableWidget(Button.builder(Component.literal(label + ": " + (getter.get() ? "On" : "Off")), button -> {
			// Reads the field again at click time, so it flips the current value rather than the
			// one shown when built.
			setter.set(!getter.get());
			saveAndRebuild();
		}).bounds(x, y, w, BUTTON_HEIGHT).build());
	}

	private void addSlider(int x, int y, int w, String label, IntGetter getter, IntSetter setter, int min, int max, IntLabel format) {
		addRenderableWidget(new IntegerSlider(x, y, w, label, getter, setter, min, max, format));
	}

	/**
	 * Writes the "punchtodeposit" config before rebuilding, so the change is persisted and the
	 * rebuilt labels read the updated fields.
	 */
	private void saveAndRebuild() {
		MidnightConfig.write("punchtodeposit");
		this.rebuildWidgets();
	}

	private String radiusLabel(int value) {
		return value == 0 ? "Infinite (view distance)" : value + " blocks";
	}

	/**
	 * Clamped to 520x260 but shrinks to keep an 8 px margin; e.g. width 300 gives panelWidth 284
	 * and panelLeft 8.
	 */
	private int panelWidth() { return Math.min(PANEL_MAX_WIDTH, this.width - MARGIN * 2); }
	private int panelHeight() { return Math.min(PANEL_MAX_HEIGHT, this.height - MARGIN * 2); }
	private int panelLeft() { return (this.width - panelWidth()) / 2; }
	private int panelTop() { return (this.height - panelHeight()) / 2; }
	private int panelRight() { return panelLeft() + panelWidth(); }
	private int panelBottom() { return panelTop() + panelHeight(); }

	@Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int left = panelLeft(), top = panelTop(), right = panelRight(), bottom = panelBottom();
		// Colours are ARGB: a mostly opaque dark panel with a 2 px gold stripe along the top.
		graphics.fill(left, top, right, bottom, 0xEE101722);
		graphics.fill(left, top, right, top + 2, 0xFFFFD65A);
		// 1 px divider at the sidebar's right edge, from just above the first tab to 6 px above
		// the bottom.
		graphics.fill(left + SIDEBAR_WIDTH, top + TAB_TOP - 2, left + SIDEBAR_WIDTH + 1, bottom - 6, 0xFF33404F);
		graphics.text(font, this.title, left + PAGE_CONTENT_PADDING, top + PAGE_CONTENT_PADDING, 0xFFFFD65A, true);
		int titleWidth = font.width(tab.label);
		// Right-aligns the current tab's name by subtracting its measured text width.
		graphics.text(font, tab.label, right - titleWidth - PAGE_CONTENT_PADDING, top + 13, 0xFFE5E9EF, false);
		if (tab == Tab.GUIDE) renderGuide(graphics, left + SIDEBAR_WIDTH + PAGE_CONTENT_PADDING, top + PAGE_TOP_OFFSET + 2);
		// Called last so the widgets are drawn over the panel fills.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Rows are 12 px apart with an extra gap before the totals; totals are read every frame, so
	 * they stay current while the page is open.
	 */
	private void renderGuide(GuiGraphicsExtractor graphics, int x, int y) {
		line(graphics, "Shortcuts", x, y, 0xFFFFD65A);
		line(graphics, key(PunchtodepositClient.modKey) + " + left click: deposit", x, y + 12, 0xFFE5E9EF);
		line(graphics, key(PunchtodepositClient.modKey) + " + right click: withdraw", x, y + 24, 0xFFE5E9EF);
		line(graphics, "Ctrl + right click: withdraw exactly one", x, y + 36, 0xFFE5E9EF);
		line(graphics, key(PunchtodepositClient.bulkKey) + ": move all matching items", x, y + 48, 0xFFE5E9EF);
		line(graphics, key(PunchtodepositClient.markRestockKey) + ": mark selected slot for restock", x, y + 60, 0xFFE5E9EF);
		line(graphics, key(PunchtodepositClient.itemLockKey) + ": lock or unlock an inventory slot", x, y + 72, 0xFFE5E9EF);
		line(graphics, "Ctrl + " + key(PunchtodepositClient.undoKey) + ": undo last transfer", x, y + 84, 0xFFE5E9EF);
		line(graphics, key(PunchtodepositClient.findChestKey) + ": find nearby matching items", x, y + 96, 0xFFE5E9EF);
		line(graphics, key(PunchtodepositClient.guideKey) + ": open these settings", x, y + 108, 0xFFE5E9EF);
		line(graphics, "Session totals", x, y + 128, 0xFFFFD65A);
		line(graphics, "Deposited: " + PunchtodepositClient.sessionDepositedItems + " items", x, y + 140, 0xFFFFAAAA);
		line(graphics, "Withdrawn: " + PunchtodepositClient.sessionWithdrawnItems + " items", x, y + 152, 0xFFAAFFAA);
	}

	private void line(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
		graphics.text(font, text, x, y, color, false);
	}

	/**
	 * Shows the key currently bound to the mapping, uppercased and in brackets, so the guide
	 * follows rebinding.
	 */
	private static String key(KeyMapping mapping) { return "[" + mapping.getTranslatedKeyMessage().getString().toUpperCase() + "]"; }

	/**
	 * Clears the client flag before switching, so the client sees the settings screen as closed.
	 */
	@Override public void onClose() { PunchtodepositClient.guideScreenOpen = false; minecraft.setScreenAndShow(parent); }

	/**
	 * Maps the slider's 0..1 position onto an integer range [min, max].
	 */
	private final class IntegerSlider extends AbstractSliderButton {
		private final String label;
		private final IntGetter getter;
		private final IntSetter setter;
		private final int min, max;
		private final IntLabel format;

		private IntegerSlider(int x, int y, int w, String label, IntGetter getter, IntSetter setter, int min, int max, IntLabel format) {
			// Starting position clamps the current value into range and normalises it; e.g. 40 on
			// 0..32 becomes 1.0, and 100 on 5..200 becomes 95/195 ≈ 0.487.
			super(x, y, w, BUTTON_HEIGHT, Component.empty(), (double) (Math.max(min, Math.min(max, getter.get())) - min) / (max - min));
			this.label = label; this.getter = getter; this.setter = setter; this.min = min; this.max = max; this.format = format;
			updateMessage();
		}

		@Override protected void updateMessage() {
			// Reads the config field rather than the slider position, so the label shows the
			// integer applyValue just stored.
			setMessage(Component.literal(label + ": " + format.label(getter.get())));
		}

		@Override protected void applyValue() {
			// Rounds to the nearest step; e.g. position 0.5 on 5..200 stores 5 + round(97.5) =
			// 103.
			setter.set(min + (int) Math.round(this.value * (max - min)));
			// Saves on every value change and does not rebuild, so dragging keeps the slider
			// widget.
			MidnightConfig.write("punchtodeposit");
			updateMessage();
		}
	}
}
