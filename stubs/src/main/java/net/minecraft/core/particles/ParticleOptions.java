// Stand-in for net.minecraft.core.particles.ParticleOptions: a particle kind plus its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
