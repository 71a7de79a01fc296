// Stand-in for Minecraft's ServerLevel: the server's level; particles sent are recorded, not drawn.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class ServerLevel extends Level {
    public record SentParticle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    private final MinecraftServer server;
    public final List<SentParticle> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server) { this.server = server; }

    @Override
    public MinecraftServer getServer() { return server; }

    /**
     * Always returns 1 and sends to nobody, while Minecraft's version returns the number of
     * players the particles reached.
     */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new SentParticle(options, x, y, z, count, dx, dy, dz, speed));
        return 1;
    }
}
