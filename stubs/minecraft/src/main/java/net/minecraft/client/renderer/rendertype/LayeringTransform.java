// Stand-in for Minecraft's LayeringTransform: how a render type is offset from others.
package net.minecraft.client.renderer.rendertype;

public enum LayeringTransform { VIEW_OFFSET_Z_LAYERING }
