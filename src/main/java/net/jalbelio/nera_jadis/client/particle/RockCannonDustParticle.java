/*
 * Drives a client-side dust particle that closes in on a target point at a constant speed, then
 * fades and animates over a fixed lifetime. The target is one effect radius along the spawn
 * velocity, unless an anchor from SnowstormParticleAnchorContext is active at construction, in
 * which case the target is the anchor's position. Each tick first carries the particle along with
 * any anchor entity, removing it if that entity is gone, then steers velocity toward the target.
 * It then adds the effect's acceleration and drag, lets the base particle move and age it, and
 * refreshes sprite frame and colour from age.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.particle.SnowstormParticleAnchorContext;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;

public final class RockCannonDustParticle extends TextureSheetParticle {
    /**
     * Every tuning value comes from this effect: size, lifetime, frames, colour curve,
     * acceleration, drag, radius and initial rotation.
     */
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.ROCK_CANNON;

    private final SpriteSet sprites;
    private double targetX;
    private double targetY;
    private double targetZ;
    private final double inwardSpeed;
    /**
     * Holds -1 when no anchor was active at creation; updateAnchorTransform skips all anchor work
     * for any negative id.
     */
    private final int anchorEntityId;
    /**
     * The anchor's position, yaw and pitch from the previous update, needed to express the
     * particle's offset in the anchor's own frame before the new pose is applied.
     */
    private Vec3 lastAnchorPosition;
    private float lastAnchorYaw;
    private float lastAnchorPitch;

    private RockCannonDustParticle(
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

        final double speed = Math.sqrt(
            (velocityX * velocityX) +
            (velocityY * velocityY) +
            (velocityZ * velocityZ)
        );
        // A near-zero spawn velocity has no usable direction, so the target stays at the spawn
        // point. If the radius were 2, a velocity of (0, 0.3, 0.4) has speed 0.5 and gives a
        // target offset of (0, 1.2, 1.6).
        if (speed > 1.0e-6) {
            this.targetX = x + ((velocityX / speed) * EFFECT.radius());
            this.targetY = y + ((velocityY / speed) * EFFECT.radius());
            this.targetZ = z + ((velocityZ / speed) * EFFECT.radius());
        } else {
            this.targetX = x;
            this.targetY = y;
            this.targetZ = z;
        }
        // The spawn speed becomes the fixed distance per tick at which tick steers toward the
        // target.
        this.inwardSpeed = speed;

        final SnowstormParticleAnchorContext.Anchor anchor =
            SnowstormParticleAnchorContext.current();
        // An active anchor replaces the radius-based target with the anchor's position, so the
        // particle converges on the anchor instead.
        if (anchor != null) {
            this.anchorEntityId = anchor.entityId();
            this.lastAnchorPosition = anchor.position();
            this.lastAnchorYaw = anchor.yaw();
            this.lastAnchorPitch = anchor.pitch();
            this.targetX = anchor.position().x;
            this.targetY = anchor.position().y;
            this.targetZ = anchor.position().z;
        } else {
            this.anchorEntityId = -1;
            this.lastAnchorPosition = new Vec3(this.targetX, this.targetY, this.targetZ);
        }

        // Friction 1 and zero gravity stop the base tick from altering velocity, leaving drag and
        // acceleration to the effect. Disabling physics lets the particle pass through blocks on
        // its way to the target.
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.quadSize = EFFECT.width();
        this.setSize(EFFECT.width(), EFFECT.height());
        this.lifetime = EFFECT.particleLifetimeTicks();
        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        // Setting the previous roll equal to the new one keeps the first rendered frame from
        // interpolating its rotation from zero.
        this.oRoll = this.roll;
        this.updateFlipbook();
        this.updateTint();
    }

    @Override
    public void tick() {
        // A false result means the anchor entity vanished and this particle has already been
        // removed, so no movement is computed.
        if (!this.updateAnchorTransform()) {
            return;
        }

        final double toCenterX = this.targetX - this.x;
        final double toCenterY = this.targetY - this.y;
        final double toCenterZ = this.targetZ - this.z;
        final double distance = Math.sqrt(
            (toCenterX * toCenterX) +
            (toCenterY * toCenterY) +
            (toCenterZ * toCenterZ)
        );
        // Snaps to the target when one more step would reach or overshoot it, and on the last tick
        // before the base tick ends the lifetime. With speed 0.5 and distance 0.4, the particle
        // lands on the target instead of overshooting by 0.1.
        if (distance <= this.inwardSpeed + 1.0e-6 || this.age >= this.lifetime - 1) {
            this.setPos(this.targetX, this.targetY, this.targetZ);
            this.xd = 0.0;
            this.yd = 0.0;
            this.zd = 0.0;
        } else if (distance > 1.0e-6) {
            this.xd = (toCenterX / distance) * this.inwardSpeed;
            this.yd = (toCenterY / distance) * this.inwardSpeed;
            this.zd = (toCenterZ / distance) * this.inwardSpeed;
        }
        // Acceleration and drag are applied after steering, even after a snap, so velocity is not
        // necessarily zero when super.tick moves the particle.
        this.xd += EFFECT.accelerationXPerTickSquared();
        this.yd += EFFECT.accelerationYPerTickSquared();
        this.zd += EFFECT.accelerationZPerTickSquared();
        // Drag removes a fixed fraction of velocity each tick; with drag 0.1, a velocity of 1.0
        // becomes 0.9.
        this.xd -= this.xd * EFFECT.linearDragPerTick();
        this.yd -= this.yd * EFFECT.linearDragPerTick();
        this.zd -= this.zd * EFFECT.linearDragPerTick();
        // The base tick moves the particle by its velocity, advances age and may mark it removed,
        // which is why the visuals are refreshed only while it still exists.
        super.tick();
        if (!this.removed) {
            this.updateFlipbook();
            this.updateTint();
        }
    }

    // Moves the particle along with its anchor entity, keeping its offset relative to the
    // anchor's position and rotation. Returns false if the anchor is gone and the particle was removed.
    private boolean updateAnchorTransform() {
        if (this.anchorEntityId < 0) {
            return true;
        }

        final Entity anchor = this.level.getEntity(this.anchorEntityId);
        if (anchor == null || anchor.isRemoved()) {
            this.remove();
            return false;
        }

        final Vec3 currentAnchor = anchor.position();
        final float currentYaw = anchor.getYRot();
        final float currentPitch = anchor.getXRot();
        final Vec3 relative = new Vec3(this.x, this.y, this.z).subtract(this.lastAnchorPosition);
        // Undoing the previous yaw and then the previous pitch turns the world offset into the
        // anchor's local frame. Applying the current pitch and then the current yaw, in the
        // reverse order, maps it back, so the particle rotates and moves with the anchor.
        final Vec3 local = relative
            .yRot((float) Math.toRadians(-this.lastAnchorYaw))
            .xRot((float) Math.toRadians(this.lastAnchorPitch));
        final Vec3 rotated = local
            .xRot((float) Math.toRadians(-currentPitch))
            .yRot((float) Math.toRadians(currentYaw));
        final Vec3 updated = currentAnchor.add(rotated);
        this.setPos(updated.x, updated.y, updated.z);
        // The target is reset to the anchor's current position every tick, so steering in tick
        // always aims at where the anchor is now.
        this.targetX = currentAnchor.x;
        this.targetY = currentAnchor.y;
        this.targetZ = currentAnchor.z;
        this.lastAnchorPosition = currentAnchor;
        this.lastAnchorYaw = currentYaw;
        this.lastAnchorPitch = currentPitch;
        return true;
    }

    @Override
    public int getLightColor(final float partialTick) {
        // Full brightness
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public float getQuadSize(final float partialTick) {
        // The size is returned unchanged for any partial tick, so no size interpolation happens
        // between ticks.
        return this.quadSize;
    }

    private void updateFlipbook() {
        final int frameCount = EFFECT.frameCount();
        // In stretched mode the whole animation spans the lifetime: 8 frames over 20 ticks shows
        // frame 4 at age 10. Otherwise frames advance at framesPerSecond over 20 ticks per second,
        // so 16 fps shows frame 4 at age 5. Both modes clamp to the last frame.
        final int frame = EFFECT.stretchToLifetime()
            ? Math.min(frameCount - 1, (int) ((this.age * frameCount) / (float) this.lifetime))
            : Math.min(frameCount - 1, (int) ((this.age * EFFECT.framesPerSecond()) / 20.0));
        this.setSprite(this.sprites.get(frame, frameCount));
    }

    private void updateTint() {
        // Progress runs from 0 at spawn to 1 at the lifetime, clamped so the colour curve is never
        // sampled past its end. colorAt returns red, green, blue and alpha in that order.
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
            return new RockCannonDustParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
