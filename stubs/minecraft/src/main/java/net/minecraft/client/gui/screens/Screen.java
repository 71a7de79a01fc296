// Stand-in for Minecraft's Screen: a titled screen laid out by init at the window's scaled size, with its widgets and the host's clicks and drags on them.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen {
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget dragging;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    // Clears the widgets and runs init again.
    protected void rebuildWidgets() {
        children.clear();
        dragging = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() { return children; }

    // Draws the widgets.
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    // The widget clicked is the one later drags go to.
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(event, doubleClick)) {
                if (children.contains(widget)) dragging = widget;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging != null && dragging.mouseDragged(event, dx, dy);
    }

    public boolean keyPressed(KeyEvent event) { return false; }

    public void onClose() { minecraft.setScreenAndShow(null); }
}
