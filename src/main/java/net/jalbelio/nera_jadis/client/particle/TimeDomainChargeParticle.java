package net.jalbelio.nera_jadis.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Charge particle of the time domain (end rod, enchant and portal looks, one sprite set each). It is the one particle
 * that keeps moving inside a domain: {@link net.jalbelio.nera_jadis.client.TimeDomainClientState#isFrozen} exempts it.
 */
public final class TimeDomainChargeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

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
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        this.friction = 0.96F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.quadSize = 0.1F;
        this.lifetime = 20 + this.random.nextInt(12);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.removed) {
            this.setSpriteFromAge(this.sprites);
            // Fade out over the last quarter of its life.
            float remaining = (float) (this.lifetime - this.age) / this.lifetime;
            this.setAlpha(Math.min(1.0F, remaining * 4.0F));
        }
    }

    @Override
    public int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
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
