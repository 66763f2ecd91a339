/*
 * Drives a particle that homes in on a centre point and pins there. The magnitude of its spawn
 * velocity becomes a fixed inward speed, and each tick the velocity is re-aimed at the target.
 * With an anchor entity from SnowstormParticleAnchorContext, the target is that entity's position,
 * refreshed every tick, and the particle is removed once the entity is gone. Without one, the
 * target is fixed at spawn, a set radius ahead along the spawn velocity. Sprites advance as a
 * flipbook, the tint follows the effect's colour curve, and the particle renders at full
 * brightness.
 */
package net.jalbelio.nera_jadis.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.particle.SnowstormParticleAnchorContext;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ChantingDemonBindingGatherParticle extends TextureSheetParticle {
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.CHANTING_DEMON_BINDING_GATHER;
    /**
     * Kept so the flipbook can swap frames every tick.
     */
    private final SpriteSet sprites;
    private final int anchorEntityId;
    /**
     * Blocks moved toward the target per tick before acceleration and drag; it is also the
     * snapping distance.
     */
    private final double inwardSpeed;
    private Vec3 lastAnchorPosition;
    private float lastAnchorYaw;
    private float lastAnchorPitch;
    /**
     * The current homing target; it moves with the anchor when there is one.
     */
    private double targetX;
    private double targetY;
    private double targetZ;
    private Vec3 facingDirection;

    private ChantingDemonBindingGatherParticle(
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
        // Overwrites the randomly jittered velocity the base constructor derives.
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        // For example, velocity (0.3, 0, 0.4) gives an inward speed of 0.5.
        this.inwardSpeed = Math.sqrt(velocityX * velocityX + velocityY * velocityY + velocityZ * velocityZ);
        this.facingDirection = this.inwardSpeed > 1.0E-6
                ? new Vec3(velocityX, velocityY, velocityZ).normalize()
                : Vec3.ZERO;

        SnowstormParticleAnchorContext.Anchor anchor = SnowstormParticleAnchorContext.current();
        if (anchor != null) {
            this.anchorEntityId = anchor.entityId();
            this.lastAnchorPosition = anchor.position();
            this.lastAnchorYaw = anchor.yaw();
            this.lastAnchorPitch = anchor.pitch();
            // Anchored particles aim at the anchor entity's position.
            this.targetX = anchor.position().x;
            this.targetY = anchor.position().y;
            this.targetZ = anchor.position().z;
        } else {
            this.anchorEntityId = -1;
            // The centre is the spawn point plus the velocity scaled to the effect radius.
            // Velocity (0.3, 0, 0.4) at speed 0.5 with radius 2 scales by 4, giving offset (1.2,
            // 0, 1.6), which is 2 blocks away. With zero velocity, the centre is the spawn point
            // itself and the particle stays put.
            Vec3 center = this.inwardSpeed > 1.0E-6
                    ? new Vec3(x, y, z).add(new Vec3(velocityX, velocityY, velocityZ).scale(EFFECT.radius() / this.inwardSpeed))
                    : new Vec3(x, y, z);
            this.lastAnchorPosition = center;
            this.targetX = center.x;
            this.targetY = center.y;
            this.targetZ = center.z;
        }

        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = EFFECT.collision();
        // The default billboard puts its corners at ±quadSize, so half the width draws a quad
        // EFFECT.width() across.
        this.quadSize = EFFECT.width() * 0.5F;
        this.setSize(EFFECT.width(), EFFECT.height());
        this.lifetime = EFFECT.particleLifetimeTicks();
        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        this.oRoll = this.roll;
        // Sets the frame for age 0 before the first render.
        this.updateFlipbook();
        this.updateTint();
    }

    @Override
    public void tick() {
        // False means the anchor vanished and the particle has already been removed, so it must
        // not move again.
        if (!this.updateAnchorTransform()) {
            return;
        }
        double dx = this.targetX - this.x;
        double dy = this.targetY - this.y;
        double dz = this.targetZ - this.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Snaps onto the target once it is within one step, so it does not overshoot and jitter
        // around the target, or on the final tick, so it ends at the centre. At speed 0.5, a
        // distance of 0.4 snaps.
        if (distance <= this.inwardSpeed + 1.0E-6 || this.age >= this.lifetime - 1) {
            this.setPos(this.targetX, this.targetY, this.targetZ);
            this.xd = 0.0;
            this.yd = 0.0;
            this.zd = 0.0;
        } else if (distance > 1.0E-6) {
            // Full speed along the unit vector to the target.
            this.xd = dx / distance * this.inwardSpeed;
            this.yd = dy / distance * this.inwardSpeed;
            this.zd = dz / distance * this.inwardSpeed;
        }

        // Acceleration and drag are applied after re-aiming, so they bend and slow each step; drag
        // removes that fraction per tick, so 0.2 leaves 80%.
        this.xd += EFFECT.accelerationXPerTickSquared();
        this.yd += EFFECT.accelerationYPerTickSquared();
        this.zd += EFFECT.accelerationZPerTickSquared();
        this.xd -= this.xd * EFFECT.linearDragPerTick();
        this.yd -= this.yd * EFFECT.linearDragPerTick();
        this.zd -= this.zd * EFFECT.linearDragPerTick();

        super.tick();
        if (!this.removed) {
            this.updateFlipbook();
            this.updateTint();
        }
    }

    /**
     * Re-anchors like a rigid attachment: the offset is taken into the old anchor frame and back
     * out with the new yaw and pitch. Here a missing or removed entity ends the particle rather
     * than leaving it in world space.
     */
    private boolean updateAnchorTransform() {
        if (this.anchorEntityId < 0) {
            return true;
        }
        Entity anchor = this.level.getEntity(this.anchorEntityId);
        if (anchor == null || anchor.isRemoved()) {
            this.remove();
            return false;
        }

        Vec3 current = anchor.position();
        float yaw = anchor.getYRot();
        float pitch = anchor.getXRot();
        Vec3 relative = new Vec3(this.x, this.y, this.z).subtract(this.lastAnchorPosition);
        Vec3 local = SnowstormParticleAnchorContext.worldToLocal(relative, this.lastAnchorYaw, this.lastAnchorPitch);
        Vec3 rotated = SnowstormParticleAnchorContext.localToWorld(local, yaw, pitch);
        Vec3 updated = current.add(rotated);
        this.setPos(updated.x, updated.y, updated.z);

        // With local velocity, the velocity is rotated into the new anchor orientation and facing
        // follows it; otherwise facing alone rotates when the effect asks for local rotation.
        if (EFFECT.localVelocity()) {
            Vec3 localVelocity = SnowstormParticleAnchorContext.worldToLocal(new Vec3(this.xd, this.yd, this.zd), this.lastAnchorYaw, this.lastAnchorPitch);
            Vec3 rotatedVelocity = SnowstormParticleAnchorContext.localToWorld(localVelocity, yaw, pitch);
            this.xd = rotatedVelocity.x;
            this.yd = rotatedVelocity.y;
            this.zd = rotatedVelocity.z;
            if (rotatedVelocity.lengthSqr() > 1.0E-8) {
                this.facingDirection = rotatedVelocity.normalize();
            }
        } else if (EFFECT.localRotation() && this.facingDirection.lengthSqr() > 1.0E-8) {
            this.facingDirection = SnowstormParticleAnchorContext.localToWorld(
                    SnowstormParticleAnchorContext.worldToLocal(this.facingDirection, this.lastAnchorYaw, this.lastAnchorPitch),
                    yaw,
                    pitch
            );
        }

        // The target follows the entity, so particles keep homing on a moving anchor.
        this.targetX = current.x;
        this.targetY = current.y;
        this.targetZ = current.z;
        this.lastAnchorPosition = current;
        this.lastAnchorYaw = yaw;
        this.lastAnchorPitch = pitch;
        return true;
    }

    private void updateFlipbook() {
        int frameCount = EFFECT.frameCount();
        int frame;
        if (EFFECT.stretchToLifetime()) {
            // Frames are spread evenly across the lifetime: with 8 frames and a lifetime of 20,
            // age 10 gives frame 4. They are clamped to the last frame.
            frame = Math.min(frameCount - 1, (int) ((float) (this.age * frameCount) / this.lifetime));
        } else {
            // Otherwise frames play at a fixed rate: age over 20 is seconds, so at 10 fps age 7
            // gives frame 3. The animation holds on the last frame.
            frame = Math.min(frameCount - 1, (int) (this.age * EFFECT.framesPerSecond() / 20.0));
        }
        // SpriteSet.get(frame, frameCount) maps the frame index proportionally onto the sprites in
        // the set.
        this.setSprite(this.sprites.get(frame, frameCount));
    }

    private void updateTint() {
        // The colour curve is sampled at age over lifetime, clamped to 1, and read as RGBA.
        float[] color = EFFECT.colorAt(Math.min(1.0F, ((float) this.age / this.lifetime)));
        this.setColor(color[0], color[1], color[2]);
        this.setAlpha(color[3]);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Ignores world light so the particle glows at full brightness in darkness.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public float getQuadSize(float partialTick) {
        return this.quadSize;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // The default billboard is used unless the facing mode is "direction_y" and a non-zero
        // facing direction exists.
        if (!"direction_y".equals(EFFECT.facingMode()) || this.facingDirection.lengthSqr() < 1.0E-8) {
            super.render(buffer, camera, partialTick);
            return;
        }

        Vector3f direction = new Vector3f((float) this.facingDirection.x, (float) this.facingDirection.y, (float) this.facingDirection.z);
        Quaternionf rotation = new Quaternionf(camera.rotation());
        direction.rotate(new Quaternionf(rotation).conjugate()).normalize();
        // The camera-space angle that rolls the quad's +Y onto the facing direction; the
        // interpolated spin is added on the next line.
        float directionRoll = (float) Math.atan2(-direction.x, direction.y);
        rotation.rotateZ(directionRoll + Mth.lerp(partialTick, this.oRoll, this.roll));
        // The base helper draws the square quad of half-size quadSize with this rotation.
        this.renderRotatedQuad(buffer, camera, rotation, partialTick);
    }

    /**
     * Builds a new homing particle for every spawn request; the spawn velocity sets both direction
     * and inward speed.
     */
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
            return new ChantingDemonBindingGatherParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
