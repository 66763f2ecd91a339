/*
 * Builds a client particle that drifts with the velocity it was created with, slowed by friction
 * and unaffected by gravity or block collisions, while it fades out and shrinks to half size over
 * a short random life, drawn at full brightness. The nested Provider keeps the sprite set it is
 * given and hands it to each particle it creates. The particle keeps that set too, so each tick
 * can pick the sprite that matches its age.
 */
package net.jalbelio.nera_jadis.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Full-bright red flame. It keeps the velocity the server sends (count-0 rings are aimed with it) and fades out.
 */
public class RedGlowFlameParticle extends TextureSheetParticle {
    /**
     * Kept so tick() can swap to the sprite for the current age.
     */
    private final SpriteSet sprites;

    protected RedGlowFlameParticle(
        ClientLevel level,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        SpriteSet sprites
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;
        // Assigning the velocity again after super replaces whatever the base constructor set, so
        // the particle moves with exactly the velocity it was created with.
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        // Velocity is multiplied by 0.96 each tick, so speed falls to about half after 17 ticks
        // (0.96^17 ≈ 0.50).
        this.friction = 0.96F;
        this.gravity = 0.0F;
        // No collision checks, so the particle passes through blocks.
        this.hasPhysics = false;
        this.quadSize = 0.12F;
        // nextInt(8) returns 0 to 7, so the life is 12 to 19 ticks.
        this.lifetime = 12 + this.random.nextInt(8);
        // Chooses a sprite now, so the particle has one before its first tick.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        // super.tick advances the age, moves the particle and marks it removed at the end of its
        // life.
        super.tick();
        // The sprite and alpha are skipped once the particle is removed, because its age may then
        // be at or past its lifetime.
        if (!this.removed) {
            this.setSpriteFromAge(this.sprites);
            // Alpha falls in a straight line with age: at age 6 of a 12-tick life it is 0.5.
            this.setAlpha(1.0F - (float) this.age / this.lifetime);
        }
    }

    @Override
    public int getLightColor(float partialTick) {
        // World light is ignored, so the flame looks just as bright in darkness.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is needed for the alpha fade to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * For example, at age 6 with partial tick 0 in a 12-tick life: 0.12 × (1 − 0.25) = 0.09.
     */
    @Override
    public float getQuadSize(float partialTick) {
        // Shrinks to half its size over its life.
        return this.quadSize * (1.0F - 0.5F * (this.age + partialTick) / this.lifetime);
    }

    /**
     * The blue and purple providers extend this class and pass their own sprite sets, so their
     * particles are built by this same method.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
            SimpleParticleType type,
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ
        ) {
            // The type argument is ignored; every particle gets this provider's sprite set.
            return new RedGlowFlameParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
