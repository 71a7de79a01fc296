// Stand-in for Fabric API's KeyMappingHelper: registers a mod's key mapping (here every KeyMapping takes the host's key presses).
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) { return keyMapping; }
}
