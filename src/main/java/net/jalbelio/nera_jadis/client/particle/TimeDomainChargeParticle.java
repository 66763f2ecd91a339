package net.jalbelio.nera_jadis.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Charge particle of the time domain (end rod, enchant and portal looks, one sprite set each): a
 * {@link RedGlowFlameParticle} that is smaller, lives longer, keeps its size and fades only at the end. It is the one
 * particle that keeps moving inside a domain: {@link net.jalbelio.nera_jadis.client.TimeDomainClientState#isFrozen}
 * exempts it.
 */
public final class TimeDomainChargeParticle extends RedGlowFlameParticle {
    private TimeDomainChargeParticle(
        ClientLevel level,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        SpriteSet sprites
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ, sprites);
        this.quadSize = 0.1F;
        this.lifetime = 20 + this.random.nextInt(12);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.removed) {
            // Fade out over the last quarter of its life.
            float remaining = (float) (this.lifetime - this.age) / this.lifetime;
            this.setAlpha(Math.min(1.0F, remaining * 4.0F));
        }
    }

    @Override
    public float getQuadSize(float partialTick) {
        return this.quadSize;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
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
            return new TimeDomainChargeParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
