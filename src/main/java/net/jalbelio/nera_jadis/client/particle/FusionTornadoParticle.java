/*
 * Moves a particle along a rising spiral computed from its age, its origin and two per-particle
 * random values, with no physics at all. The spawn's Y velocity carries the emitter's age in
 * seconds, and lifetime is the emitter time remaining, so particles spawned late expire together
 * with the emitter. Each tick saves the previous position for interpolation, recomputes the spiral
 * point and re-samples the colour curve. Drawing uses an additive blend at full brightness.
 */
package net.jalbelio.nera_jadis.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;

public final class FusionTornadoParticle extends TextureSheetParticle {
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.FUSION_TORNADO;
    /**
     * Blending SRC_ALPHA with ONE adds alpha-scaled colour to what is behind, so overlapping
     * particles brighten; depth writes are off so they do not hide one another.
     */
    private static final ParticleRenderType ADDITIVE_PARTICLE_SHEET = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::getParticleShader);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return "FUSION_TORNADO_ADDITIVE";
        }
    };

    private final SpriteSet sprites;
    /**
     * The spiral's axis passes through the spawn point.
     */
    private final double originX;
    private final double originY;
    private final double originZ;
    /**
     * In [0, 1): it widens the spiral by up to 0.5 extra blocks as the particle ages.
     */
    private final double randomRadius;
    /**
     * In [0, 1): it offsets the start angle by up to a full turn.
     */
    private final double randomPhase;

    private FusionTornadoParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double emitterAgeSeconds,
            SpriteSet sprites
    ) {
        // Zero velocity, since position is set directly each tick.
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.sprites = sprites;
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.randomRadius = this.random.nextDouble();
        this.randomPhase = this.random.nextDouble();
        // Emitter age is converted to ticks and clamped to [0, emitterTicks - 1]. With 60 emitter
        // ticks, 1.0 s gives 20 ticks and a lifetime of 40; 5 s clamps to 59 and gives a lifetime
        // of 1; a negative age gives 0 and a lifetime of 60.
        int emitterAgeTicks = Math.max(0, Math.min(EFFECT.emitterTicks() - 1, (int) Math.round(emitterAgeSeconds * 20.0)));
        this.lifetime = Math.max(1, EFFECT.emitterTicks() - emitterAgeTicks);
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.quadSize = EFFECT.width();
        this.setSize(EFFECT.width(), EFFECT.height());
        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        this.oRoll = this.roll;
        this.setSprite(sprites.get(0, 1));
        // Places the particle on the spiral at age 0 before it is first drawn.
        this.updatePosition();
        this.updateTint();
    }

    @Override
    public void tick() {
        // Replaces the base tick entirely: age is checked and then incremented, and there is no
        // velocity step or collision.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // The previous position lets rendering interpolate between ticks.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.updatePosition();
        this.updateTint();
    }

    private void updatePosition() {
        double progress = Math.min(1.0, Math.max(0.0, (double) this.age / this.lifetime));
        // Radius grows from 0.5 to 1.3 blocks over the lifetime, plus up to 0.5 more per particle,
        // ending between 1.3 and 1.8.
        double radius = 0.5 + progress * 0.8 + progress * 0.5 * this.randomRadius;
        // Turns 600 degrees per second, which is 30 degrees per tick, from a random start angle.
        double angle = Math.toRadians(this.randomPhase * 360.0 + (this.age / 20.0) * 600.0);
        double nextX = this.originX + radius * Math.cos(angle);
        // Rises 5 blocks over the particle's own lifetime, so shorter-lived particles climb
        // faster.
        double nextY = this.originY + progress * 5.0;
        double nextZ = this.originZ + radius * Math.sin(angle);
        this.setPos(nextX, nextY, nextZ);
    }

    private void updateTint() {
        // The colour curve is sampled at age over lifetime, clamped to 1, and read as RGBA.
        float[] color = EFFECT.colorAt(Math.min(1.0, (double) this.age / this.lifetime));
        this.setColor(color[0], color[1], color[2]);
        this.setAlpha(color[3]);
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ADDITIVE_PARTICLE_SHEET;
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
            // Velocity Y is reinterpreted as the emitter age in seconds; X and Z are ignored.
            return new FusionTornadoParticle(level, x, y, z, velocityY, this.sprites);
        }
    }
}
