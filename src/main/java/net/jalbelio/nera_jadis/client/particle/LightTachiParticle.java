/*
 * Client particle for LIGHT_TACHI whose position, velocity and acceleration are held in the head
 * frame of the entity that spawned it. The constructor captures the anchor pose from
 * SnowstormParticleAnchorContext. Each tick re-expresses the particle in the entity's current
 * frame before applying acceleration and drag. It uses the basis helpers of
 * LightTachiClientEffectManager, so the frame matches the one used at spawn. Rendering stays fully
 * bright, re-evaluates the colour curve at the partial tick, and in direction_y facing mode rolls
 * the quad so its +Y follows the on-screen velocity.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.particle.SnowstormParticleAnchorContext;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/// 单个白色光蒂粒子。
///
/// 参数来自 [SnowstormParticleEffect.LIGHT_TACHI]。生成时若存在实体锚点，每 tick 把粒子的
/// 世界坐标、速度和加速度从上一帧的锚点位置与 pitch/yaw 转换到当前的位置与 pitch/yaw；
/// 锚点实体消失时移除粒子。
public final class LightTachiParticle extends TextureSheetParticle {
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.LIGHT_TACHI;

    private final SpriteSet sprites;
    /**
     * -1 marks a particle spawned with no anchor context; it then never re-frames and keeps its
     * unrotated acceleration.
     */
    private final int anchorEntityId;
    private Vec3 lastAnchorPosition;
    private float lastAnchorYaw;
    private float lastAnchorPitch;
    /**
     * World-space acceleration, recomputed from the anchor's orientation each time the frame is
     * updated.
     */
    private Vec3 acceleration;

    private LightTachiParticle(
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
        // Overwrites what the superclass constructor stored so the particle starts with exactly
        // the velocity given by the emitter.
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        SnowstormParticleAnchorContext.Anchor anchor = SnowstormParticleAnchorContext.current();
        if (anchor != null) {
            this.anchorEntityId = anchor.entityId();
            this.lastAnchorPosition = anchor.position();
            this.lastAnchorYaw = anchor.yaw();
            this.lastAnchorPitch = anchor.pitch();
            // Acceleration is turned into the anchor's frame once here and then again on each
            // tick's frame update.
            this.acceleration = accelerationForRotation(anchor.yaw(), anchor.pitch());
        } else {
            // 没有锚点时使用未经旋转的加速度。
            this.anchorEntityId = -1;
            this.lastAnchorPosition = new Vec3(x, y, z);
            this.acceleration = new Vec3(
                EFFECT.accelerationXPerTickSquared(),
                EFFECT.accelerationYPerTickSquared(),
                EFFECT.accelerationZPerTickSquared()
            );
        }
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = EFFECT.collision();
        // Draws at half the effect width, while the collision box below uses the full width.
        this.quadSize = EFFECT.width() * 0.5F;
        this.setSize(EFFECT.width(), EFFECT.height());
        this.lifetime = EFFECT.particleLifetimeTicks();
        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        this.oRoll = this.roll;
        this.setSpriteFromAge(sprites);
        this.updateTint(0.0F);
    }

    @Override
    public void tick() {
        // False means the anchor vanished and the particle was removed, so no motion is applied.
        if (!this.updateAnchorTransform()) {
            return;
        }
        this.xd += acceleration.x;
        this.yd += acceleration.y;
        this.zd += acceleration.z;
        // Drag becomes a multiplier clamped at zero: drag 0.1 keeps 90% of the velocity, while
        // drag 1.5 stops the particle instead of reversing it.
        double drag = Math.max(0.0D, 1.0D - EFFECT.linearDragPerTick());
        this.xd *= drag;
        this.yd *= drag;
        this.zd *= drag;
        super.tick();
        if (!this.removed) {
            // Sprite and tint are refreshed only while the particle is still alive after the base
            // tick's age check.
            this.setSpriteFromAge(sprites);
            this.updateTint(0.0F);
        }
    }

    /**
     * Moves an anchored particle so its offset, velocity and acceleration keep the same relation
     * to the entity's head frame from one tick to the next.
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

        // 把相对锚点的位置投影到旧朝向的模型坐标系，再用当前位置与朝向放回世界坐标。
        Vec3 currentPosition = LightTachiClientEffectManager.headAnchorPosition(anchor);
        // Living anchors use head yaw, matching the getYHeadRot value the emitter put in the
        // anchor snapshot, so the old and new frames are built the same way.
        float currentYaw = anchor instanceof LivingEntity living
            ? living.getYHeadRot()
            : anchor.getYRot();
        float currentPitch = anchor.getXRot();
        Vec3 oldForward =
            LightTachiClientEffectManager.forward(this.lastAnchorYaw, this.lastAnchorPitch);
        Vec3 oldModelX = LightTachiClientEffectManager.modelX(this.lastAnchorYaw);
        Vec3 oldModelY = LightTachiClientEffectManager.modelY(oldForward, oldModelX);
        Vec3 newForward = LightTachiClientEffectManager.forward(currentYaw, currentPitch);
        Vec3 newModelX = LightTachiClientEffectManager.modelX(currentYaw);
        Vec3 newModelY = LightTachiClientEffectManager.modelY(newForward, newModelX);

        // The basis vectors are orthonormal, so dot products give local coordinates directly;
        // turning from yaw 0 to yaw 90 moves a point one block ahead to one block ahead in the new
        // facing.
        Vec3 relative = new Vec3(this.x, this.y, this.z).subtract(this.lastAnchorPosition);
        Vec3 localPosition = new Vec3(
            relative.dot(oldModelX),
            relative.dot(oldModelY),
            relative.dot(oldForward)
        );
        Vec3 updated = currentPosition
            .add(newModelX.scale(localPosition.x))
            .add(newModelY.scale(localPosition.y))
            .add(newForward.scale(localPosition.z));
        this.setPos(updated.x, updated.y, updated.z);

        // 速度同样从旧朝向的模型坐标系转到当前朝向，加速度按当前朝向重新计算。
        Vec3 velocity = new Vec3(this.xd, this.yd, this.zd);
        Vec3 localVelocity = new Vec3(
            velocity.dot(oldModelX),
            velocity.dot(oldModelY),
            velocity.dot(oldForward)
        );
        // Rebuilds the velocity from the same local components in the new basis, so its speed is
        // kept and only its direction turns with the head.
        Vec3 rotatedVelocity = newModelX.scale(localVelocity.x)
            .add(newModelY.scale(localVelocity.y))
            .add(newForward.scale(localVelocity.z));
        this.xd = rotatedVelocity.x;
        this.yd = rotatedVelocity.y;
        this.zd = rotatedVelocity.z;
        this.acceleration = accelerationForRotation(currentYaw, currentPitch);
        // The new pose becomes the reference for the next tick's frame change.
        this.lastAnchorPosition = currentPosition;
        this.lastAnchorYaw = currentYaw;
        this.lastAnchorPitch = currentPitch;
        return true;
    }

    /**
     * Returns the effect acceleration as a world vector for the given head orientation.
     */
    private static Vec3 accelerationForRotation(float yaw, float pitch) {
        // 加速度先经固定的动态向量变换，再按给定朝向转到世界坐标。
        Vec3 modelAcceleration = LightTachiClientEffectManager.rotateDynamicVector(new Vec3(
            EFFECT.accelerationXPerTickSquared(),
            EFFECT.accelerationYPerTickSquared(),
            EFFECT.accelerationZPerTickSquared()
        ));
        Vec3 forward = LightTachiClientEffectManager.forward(yaw, pitch);
        Vec3 modelX = LightTachiClientEffectManager.modelX(yaw);
        Vec3 modelY = LightTachiClientEffectManager.modelY(forward, modelX);
        // modelToWorld maps model Z onto forward with a sign flip, the same mapping the emitter
        // uses for spawn offsets.
        return LightTachiClientEffectManager.modelToWorld(
            modelAcceleration,
            modelX,
            modelY,
            forward
        );
    }

    private void updateTint(float partialTick) {
        // Adding partialTick lets the colour change smoothly between ticks; progress is clamped to
        // 1 on the final tick.
        float progress = Math.min(1.0F, (this.age + partialTick) / this.lifetime);
        float[] color = EFFECT.colorAt(progress);
        this.setColor(color[0], color[1], color[2]);
        this.setAlpha(color[3]);
    }

    @Override
    public void render(
        VertexConsumer consumer,
        Camera camera,
        float partialTick
    ) {
        // Colour is set for this frame, before either render path.
        this.updateTint(partialTick);
        if (!"direction_y".equals(EFFECT.facingMode())) {
            super.render(consumer, camera, partialTick);
            return;
        }
        // `direction_y`：把速度转到相机空间，让粒子局部 +Y 在屏幕上对齐速度方向。
        Vector3f direction = new Vector3f((float) this.xd, (float) this.yd, (float) this.zd);
        // With near-zero velocity there is no direction to align to, so the default camera-facing
        // quad is drawn.
        if (direction.lengthSquared() < 1.0e-8F) {
            super.render(consumer, camera, partialTick);
            return;
        }
        Quaternionf rotation = new Quaternionf(camera.rotation());
        // The inverse camera rotation expresses the velocity in camera space, where x and y are
        // screen directions.
        direction.rotate(new Quaternionf(rotation).conjugate()).normalize();
        // Angle that rotates +Y onto the screen direction: a camera-space direction (1,0) gives
        // -π/2, and rotating (0,1) by -π/2 about Z yields (1,0).
        float directionRoll = (float) Math.atan2(-direction.x, direction.y);
        // The particle's own interpolated roll is added on top of the alignment angle.
        rotation.rotateZ(directionRoll + Mth.lerp(partialTick, this.oRoll, this.roll));
        this.renderRotatedQuad(consumer, camera, rotation, partialTick);
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent so the alpha from the colour curve takes effect.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /// 客户端粒子提供者。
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
            // Any anchor context must be active during this call for the constructor to capture
            // it.
            return new LightTachiParticle(
                level,
                x,
                y,
                z,
                velocityX,
                velocityY,
                velocityZ,
                sprites
            );
        }
    }
}
