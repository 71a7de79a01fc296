// Stand-in for Minecraft's ClientLevel: the client's level; here it sees the server level's chunks and entities, and records the sounds it plays locally.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level shared) { super(shared); }

    @Override
    public boolean isClientSide() { return true; }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(new PlayedSound(pos, sound, source, volume, pitch));
    }
}
