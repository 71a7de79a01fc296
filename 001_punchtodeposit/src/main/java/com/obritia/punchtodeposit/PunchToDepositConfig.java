package com.obritia.punchtodeposit;

import eu.midnightdust.lib.config.MidnightConfig;

/**
 * the handlers read these static fields on every packet, so each punch uses the current values.
 */
public class PunchToDepositConfig extends MidnightConfig {
    @Entry(category = "visuals") public static boolean enableItemTracker = true;
    @Entry(category = "visuals") public static boolean enableTips = true;
    @Entry(category = "visuals") public static boolean enableHotbarGlow = true;
    @Entry(category = "shulkers") public static boolean enableShulkers = true;
    @Entry(category = "shulkers") public static boolean deepReadShulkers = true;
    @Entry(category = "misc") public static boolean allowEmptyHand = true;
    /**
     * when on, deposits draw from other matching stacks before the held one.
     */
    @Entry(category = "misc") public static boolean keepHand = true;
}
