// Stand-in for Minecraft's OutputTarget: the target a render type draws into.
package net.minecraft.client.renderer.rendertype;

public enum OutputTarget { ITEM_ENTITY_TARGET }
