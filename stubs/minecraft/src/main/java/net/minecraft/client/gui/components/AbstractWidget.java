// Stand-in for Minecraft's AbstractWidget: a widget with a place, a size and a message; a left click inside it reaches onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Keeps no active or visible flag, unlike Minecraft's AbstractWidget, so any left click inside the
 * bounds reaches onClick, and drawing shows only the message text.
 */
public abstract class AbstractWidget {
    private final int x, y;
    protected final int width, height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || event.x() < x || event.y() < y || event.x() >= x + width || event.y() >= y + height) return false;
        onClick(event, doubleClick);
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        onDrag(event, dx, dy);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {}

    protected void onDrag(MouseButtonEvent event, double dx, double dy) {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(Minecraft.getInstance().font, message, x + 4, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }
}
