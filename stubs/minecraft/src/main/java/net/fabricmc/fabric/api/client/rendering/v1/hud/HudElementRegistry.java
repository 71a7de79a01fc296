// Stand-in for Fabric API's HudElementRegistry: the HUD elements in order; the host draws them every frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }

    // The host's side: one frame of the HUD, every element in order.
    public static void extractAll(GuiGraphicsExtractor graphics) {
        for (HudElement element : ELEMENTS.values()) element.extractRenderState(graphics, DeltaTracker.ONE);
    }
}
