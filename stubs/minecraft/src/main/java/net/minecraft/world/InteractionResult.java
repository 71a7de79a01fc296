// Stand-in for Minecraft's InteractionResult: PASS lets the action go on, anything else ends it.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, FAIL, PASS }
