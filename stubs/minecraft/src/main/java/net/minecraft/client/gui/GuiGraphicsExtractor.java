// Stand-in for Minecraft's GuiGraphicsExtractor: records the fills, text and tooltip a frame asks for; nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class GuiGraphicsExtractor {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Text(String text, int x, int y, int color, boolean shadow) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    // The tooltip lines set for the next frame, or null.
    public List<Component> tooltip;

    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(new Text(text, x, y, color, shadow)); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y, Identifier style) {
        tooltip = lines;
    }
}
