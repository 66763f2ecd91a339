/*
 * Simulates a water jet particle that keeps accelerating along the direction it was spawned in,
 * fights linear drag, and animates its sprite and colour over a fixed lifetime taken from the
 * WATER_CANNON effect. The constructor computes a fixed acceleration vector from the spawn
 * velocity's direction. Each tick adds that vector and the drag to the velocity, lets the base
 * particle move and age it, and refreshes frame and tint while the particle remains alive.
 * Provider builds one particle per spawn request.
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

public final class WaterCannonParticle extends TextureSheetParticle {
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.WATER_CANNON;

    private final SpriteSet sprites;
    /**
     * A constant per-tick acceleration pointing along the spawn direction, fixed at construction.
     */
    private final double accelerationX;
    private final double accelerationY;
    private final double accelerationZ;

    private WaterCannonParticle(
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
        this.friction = 1.0F;
        this.gravity = 0.0F;
        // Collision with blocks depends on the effect, unlike the rock cannon dust, which never
        // collides.
        this.hasPhysics = EFFECT.collision();
        this.quadSize = EFFECT.width();
        this.setSize(EFFECT.width(), EFFECT.height());
        this.lifetime = EFFECT.particleLifetimeTicks();

        final double speed = Math.sqrt(
            (velocityX * velocityX) +
            (velocityY * velocityY) +
            (velocityZ * velocityZ)
        );
        // A spawn velocity too small to normalise falls back to pointing along +Z, so the
        // acceleration still has a direction.
        final double directionX = speed < 1.0e-6 ? 0.0 : velocityX / speed;
        final double directionY = speed < 1.0e-6 ? 0.0 : velocityY / speed;
        final double directionZ = speed < 1.0e-6 ? 1.0 : velocityZ / speed;
        // The effect's Z acceleration is treated as a forward magnitude along the spawn direction,
        // not as a world-axis value. A unit direction of (0.6, 0, 0.8) with magnitude 0.05 gives
        // (0.03, 0, 0.04).
        final double forwardAcceleration = EFFECT.accelerationZPerTickSquared();
        this.accelerationX = directionX * forwardAcceleration;
        this.accelerationY = directionY * forwardAcceleration;
        this.accelerationZ = directionZ * forwardAcceleration;

        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        this.oRoll = this.roll;
        this.updateFlipbook();
        this.updateTint();
    }

    @Override
    public void tick() {
        // Drag is taken from the velocity before acceleration is added. With velocity 1.0,
        // acceleration 0.05 and drag 0.1, the result is 1.0 + 0.05 - 0.1 = 0.95.
        this.xd += this.accelerationX - (this.xd * EFFECT.linearDragPerTick());
        this.yd += this.accelerationY - (this.yd * EFFECT.linearDragPerTick());
        this.zd += this.accelerationZ - (this.zd * EFFECT.linearDragPerTick());
        super.tick();
        if (!this.removed) {
            this.updateFlipbook();
            this.updateTint();
        }
    }

    @Override
    public int getLightColor(final float partialTick) {
        // Uses the base light lookup, so the jet is lit by the world around it rather than drawn
        // at full brightness.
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
            // Stretched mode spreads all frames across the lifetime; otherwise frames advance at
            // framesPerSecond against 20 ticks per second. Both are clamped to the final frame.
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
        // Age over lifetime, capped at 1, selects the RGBA colour from the effect's curve.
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
            return new WaterCannonParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
