/*
 * Animates a water particle that moves under the WATER_GATHER effect's constant world-axis
 * acceleration and linear drag, starting from the velocity it was spawned with. Each tick updates
 * the velocity, lets the base particle move and age it, and then, if the particle has not expired,
 * picks the sprite frame and colour for its current age. Provider creates a new particle for each
 * spawn request using the shared sprite set.
 */
package net.jalbelio.nera_jadis.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;

public final class WaterGatherParticle extends TextureSheetParticle {
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.WATER_GATHER;

    private final SpriteSet sprites;

    private WaterGatherParticle(
        final ClientLevel level,
        final double x,
        final double y,
        final double z,
        final double velocityX,
        final double velocityY,
        final double velocityZ,
        final SpriteSet sprites
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        // Friction 1 and zero gravity leave velocity entirely to the effect's acceleration and
        // drag in tick. Whether it collides with blocks is up to the effect.
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = EFFECT.collision();
        this.quadSize = EFFECT.width();
        this.setSize(EFFECT.width(), EFFECT.height());
        this.lifetime = EFFECT.particleLifetimeTicks();
        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        this.oRoll = this.roll;
        this.updateFlipbook();
        this.updateTint();
    }

    @Override
    public void tick() {
        // Unlike the water cannon, acceleration is applied along fixed world axes, whatever the
        // spawn direction.
        this.xd += EFFECT.accelerationXPerTickSquared();
        this.yd += EFFECT.accelerationYPerTickSquared();
        this.zd += EFFECT.accelerationZPerTickSquared();
        // Drag is applied after acceleration, so it also trims the acceleration just added. With
        // velocity 1.0, acceleration 0.05 and drag 0.1, the result is 1.05 - 0.105 = 0.945.
        this.xd -= this.xd * EFFECT.linearDragPerTick();
        this.yd -= this.yd * EFFECT.linearDragPerTick();
        this.zd -= this.zd * EFFECT.linearDragPerTick();
        // The base tick moves and ages the particle and may remove it, so the visuals are
        // refreshed only while it is still alive.
        super.tick();
        if (!this.removed) {
            this.updateFlipbook();
            this.updateTint();
        }
    }

    @Override
    public int getLightColor(final float partialTick) {
        // Uses the base light lookup, so brightness follows world lighting.
        return super.getLightColor(partialTick);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public float getQuadSize(final float partialTick) {
        return this.quadSize;
    }

    private void updateFlipbook() {
        final int frameCount = EFFECT.frameCount();
        final int frame;
        if (EFFECT.stretchToLifetime()) {
            // Either the frames are spread over the lifetime or they advance at framesPerSecond
            // against 20 ticks per second, clamped to the last frame either way.
            frame = Math.min(frameCount - 1, (int) ((this.age * frameCount) / (float) this.lifetime));
        } else {
            frame = Math.min(
                frameCount - 1,
                (int) ((this.age * EFFECT.framesPerSecond()) / 20.0)
            );
        }
        this.setSprite(this.sprites.get(frame, frameCount));
    }

    private void updateTint() {
        // Progress is clamped to 1 so the colour curve is never sampled past its end. Indices 0 to
        // 3 are red, green, blue and alpha.
        final float progress = Math.min(1.0F, (float) this.age / this.lifetime);
        final float[] color = EFFECT.colorAt(progress);
        this.setColor(color[0], color[1], color[2]);
        this.setAlpha(color[3]);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
            final SimpleParticleType type,
            final ClientLevel level,
            final double x,
            final double y,
            final double z,
            final double velocityX,
            final double velocityY,
            final double velocityZ
        ) {
            return new WaterGatherParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
