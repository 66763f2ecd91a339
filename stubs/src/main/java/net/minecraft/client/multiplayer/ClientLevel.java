// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level; particles go to the engine.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
    }

    /** Makes the particle through the client's particle engine (and logs it like any level). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
                            double zSpeed) {
        super.addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
        Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** Ticks every entity that is not removed, then drops the removed ones. */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                tickNonPassenger(entity);
            }
        }
        clearRemovedEntities();
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }
}
