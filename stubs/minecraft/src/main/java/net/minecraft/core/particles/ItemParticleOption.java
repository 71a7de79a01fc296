// Stand-in for Minecraft's ItemParticleOption: an item particle.
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;

public record ItemParticleOption(ParticleType<ItemParticleOption> getType, Item item) implements ParticleOptions {}
