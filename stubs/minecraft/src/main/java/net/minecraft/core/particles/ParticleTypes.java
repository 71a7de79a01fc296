// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Unregistered here, unlike Minecraft's registered particle type.
     */
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("item");

    private ParticleTypes() {}
}
