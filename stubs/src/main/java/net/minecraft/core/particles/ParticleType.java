// Stand-in for net.minecraft.core.particles.ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /**
     * Never exposed here; Minecraft's has getOverrideLimiter().
     */
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    @Override
    public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id != null ? id.toString() : super.toString();
    }
}
