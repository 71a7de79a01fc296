/*
 * Settings loaded through MidnightConfig into static fields grouped by category, which the server
 * handlers read directly each time they run; min and max bounds limit the integer entries.
 */
package com.obritia.punchtodeposit;

import eu.midnightdust.lib.config.MidnightConfig;

public class PunchToDepositConfig extends MidnightConfig {
    
    @Entry(category = "visuals") public static boolean enableItemTracker = true;
    @Entry(category = "visuals") public static boolean enableTips = true;
    @Entry(category = "visuals") public static boolean enableHotbarGlow = true;

    @Entry(category = "shulkers") public static boolean enableShulkers = true;
    @Entry(category = "shulkers") public static boolean deepReadShulkers = true;

    /**
     * When false, an empty hand no longer triggers whole-inventory deposits or empty-hand
     * withdrawals.
     */
    @Entry(category = "misc") public static boolean allowEmptyHand = true;
    /**
     * When true, deposits take matching stacks from other inventory slots before the stack in the
     * main hand.
     */
    @Entry(category = "misc") public static boolean keepHand = true;

    @Entry(category = "autorestock") public static boolean enableAutoRestock = true;
    @Entry(category = "autorestock", min = 0, max = 32) public static int restockRadius = 8;
    /**
     * Bounded at 5 here, while the tick hook still clamps the divisor to at least 1.
     */
    @Entry(category = "autorestock", min = 5, max = 200) public static int restockCheckIntervalTicks = 20;

    @Entry(category = "chestfinder") public static boolean enableChestFinder = true;
    @Entry(category = "chestfinder", min = 0, max = 128) public static int chestFinderRadius = 0;
    @Entry(category = "chestfinder", min = 20, max = 400) public static int chestFinderDurationTicks = 100;

    @Entry(category = "undo") public static boolean enableUndo = true;
    @Entry(category = "undo", min = 1, max = 25) public static int undoHistoryDepth = 8;

    @Entry(category = "misc") public static boolean smartSortOnBulkDeposit = true;

    @Entry(category = "misc") public static int itemLockMouseButton = 2;
}
