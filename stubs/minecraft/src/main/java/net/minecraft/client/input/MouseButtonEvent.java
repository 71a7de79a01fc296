// Stand-in for Minecraft's MouseButtonEvent: a mouse button (0 left, 1 right, 2 middle) at a point of a screen.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
