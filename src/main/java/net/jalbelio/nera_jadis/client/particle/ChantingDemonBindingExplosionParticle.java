/*
 * Drives one Snowstorm-style burst particle whose lifetime, size, acceleration, drag, colour
 * curve, collision and facing mode all come from a single static effect descriptor. If
 * SnowstormParticleAnchorContext has an anchor entity at construction, the particle records that
 * entity and its transform so that later ticks can carry it rigidly as the entity moves and turns.
 * Each tick first re-expresses position (and optionally velocity or facing) against the anchor's
 * new transform, then adds acceleration and drag. The base class then moves and ages the particle,
 * and the tint is sampled from the age fraction. Rendering uses the default camera-facing quad, or
 * in "direction_y" mode a quad rolled so its local Y axis follows the facing direction.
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
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.particle.SnowstormParticleAnchorContext;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ChantingDemonBindingExplosionParticle extends TextureSheetParticle {
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.CHANTING_DEMON_BINDING_EXPLOSION;
    /**
     * -1 when no anchor was active at spawn, which makes updateAnchorTransform a no-op.
     */
    private final int anchorEntityId;
    /**
     * The anchor transform as of the previous tick; only the change between it and the entity's
     * current transform moves the particle.
     */
    private Vec3 lastAnchorPosition;
    private float lastAnchorYaw;
    private float lastAnchorPitch;
    /**
     * A unit vector, or Vec3.ZERO when the spawn speed was too small to give a direction; zero
     * makes render fall back to the default billboard.
     */
    private Vec3 facingDirection;

    private ChantingDemonBindingExplosionParticle(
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
        // Overwrites the randomly jittered velocity the base constructor derives, so the particle
        // moves exactly as spawned.
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        Vec3 velocity = new Vec3(velocityX, velocityY, velocityZ);
        // Speeds below 1e-4 blocks per tick (squared length 1e-8) leave no usable direction.
        this.facingDirection = velocity.lengthSqr() > 1.0E-8 ? velocity.normalize() : Vec3.ZERO;
        // Read once at spawn; null means no anchor context is active, and the spawn point then
        // serves as the reference position.
        SnowstormParticleAnchorContext.Anchor anchor = SnowstormParticleAnchorContext.current();
        if (anchor != null) {
            this.anchorEntityId = anchor.entityId();
            this.lastAnchorPosition = anchor.position();
            this.lastAnchorYaw = anchor.yaw();
            this.lastAnchorPitch = anchor.pitch();
        } else {
            // Unanchored particles keep their world-space motion; the reference fields are never
            // read in that case.
            this.anchorEntityId = -1;
            this.lastAnchorPosition = new Vec3(x, y, z);
        }
        // With friction 1 and gravity 0, super.tick neither damps nor pulls the particle, so only
        // the effect's acceleration and drag shape its motion.
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = EFFECT.collision();
        this.quadSize = EFFECT.width();
        // setSize sets the collision box used when hasPhysics is on; the drawn quad is sized
        // separately in renderSnowstormQuad.
        this.setSize(EFFECT.width(), EFFECT.height());
        this.lifetime = EFFECT.particleLifetimeTicks();
        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        this.oRoll = this.roll;
        // Picks the first sprite of the set, and the particle keeps that single frame for its
        // whole life.
        this.setSprite(sprites.get(0, 1));
        this.updateTint();
    }

    @Override
    public void tick() {
        // Anchor following runs before the velocity step so that acceleration and drag act on the
        // re-oriented velocity.
        if (!this.updateAnchorTransform()) {
            return;
        }
        this.xd += EFFECT.accelerationXPerTickSquared();
        this.yd += EFFECT.accelerationYPerTickSquared();
        this.zd += EFFECT.accelerationZPerTickSquared();
        // Drag scales velocity by (1 - drag), clamped at zero: for example, drag 0.1 keeps 90% per
        // tick, and drag of 1 or more stops the particle instead of reversing it.
        double drag = Math.max(0.0, 1.0 - EFFECT.linearDragPerTick());
        this.xd *= drag;
        this.yd *= drag;
        this.zd *= drag;
        super.tick();
        // super.tick removes the particle once age reaches lifetime, so tint is only refreshed for
        // a live particle.
        if (!this.removed) {
            this.updateTint();
        }
    }

    /**
     * Carries the particle rigidly with its anchor. The offset from the old anchor position is
     * turned into the anchor's local frame using the old yaw and pitch, then back into world space
     * using the new ones, and added to the new position. For example, if the anchor moves 1 block
     * along +X without turning, the offset is unchanged and the particle also shifts 1 block along
     * +X. If the entity is missing or removed, the particle stays in world space and the stored
     * anchor state stops updating.
     */
    private boolean updateAnchorTransform() {
        if (this.anchorEntityId < 0) {
            return true;
        }
        Entity anchor = this.level.getEntity(this.anchorEntityId);
        if (anchor == null || anchor.isRemoved()) {
            return true;
        }
        Vec3 current = anchor.position();
        float yaw = anchor.getYRot();
        float pitch = anchor.getXRot();
        Vec3 relative = new Vec3(this.x, this.y, this.z).subtract(this.lastAnchorPosition);
        Vec3 local = SnowstormParticleAnchorContext.worldToLocal(relative, this.lastAnchorYaw, this.lastAnchorPitch);
        Vec3 rotated = SnowstormParticleAnchorContext.localToWorld(local, yaw, pitch);
        Vec3 updated = current.add(rotated);
        this.setPos(updated.x, updated.y, updated.z);
        // With local velocity, the velocity is rotated the same way so the particle keeps its
        // heading relative to the entity, and facing follows it; otherwise facing alone is rotated
        // when the effect asks for local rotation.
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
        // Stored so that the next tick applies only the incremental change in anchor transform.
        this.lastAnchorPosition = current;
        this.lastAnchorYaw = yaw;
        this.lastAnchorPitch = pitch;
        return true;
    }

    private void updateTint() {
        // Age over lifetime, clamped to 1, samples the effect's colour curve; the returned array
        // is read as RGBA.
        float[] color = EFFECT.colorAt(Math.min(1.0, (double) this.age / this.lifetime));
        this.setColor(color[0], color[1], color[2]);
        this.setAlpha(color[3]);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent blending lets the alpha from the colour curve fade the particle.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public float getQuadSize(float partialTick) {
        // A fixed size that ignores partialTick.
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
        // Rotating by the conjugate of the camera rotation expresses the world facing direction in
        // camera space.
        direction.rotate(new Quaternionf(rotation).conjugate()).normalize();
        // Angle about the view axis that turns the quad's +Y onto the projected direction:
        // direction (0, 1) gives 0, and (1, 0) gives atan2(-1, 0) = -π/2, and rotating +Y by -90°
        // about Z lands on +X.
        float directionRoll = (float) Math.atan2(-direction.x, direction.y);
        // The interpolated spin is added on top, so the random initial rotation still shows.
        rotation.rotateZ(directionRoll + Mth.lerp(partialTick, this.oRoll, this.roll));
        this.renderSnowstormQuad(buffer, camera, rotation, partialTick);
    }

    /**
     * Builds the quad directly so that width and height apply separately; the centre is
     * interpolated between ticks and made relative to the camera, as the vertex buffer expects.
     */
    private void renderSnowstormQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cameraPosition = camera.getPosition();
        float centerX = (float) (Mth.lerp(partialTick, this.xo, this.x) - cameraPosition.x());
        float centerY = (float) (Mth.lerp(partialTick, this.yo, this.y) - cameraPosition.y());
        float centerZ = (float) (Mth.lerp(partialTick, this.zo, this.z) - cameraPosition.z());
        float width = EFFECT.width();
        float height = EFFECT.height();
        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();
        int light = this.getLightColor(partialTick);
        // Corners go (+,-), (+,+), (-,+), (-,-) with u1 on the right and v0 at the top, keeping a
        // consistent winding and an upright texture.
        this.renderSnowstormVertex(buffer, rotation, centerX, centerY, centerZ, width, height, 1.0F, -1.0F, u1, v1, light);
        this.renderSnowstormVertex(buffer, rotation, centerX, centerY, centerZ, width, height, 1.0F, 1.0F, u1, v0, light);
        this.renderSnowstormVertex(buffer, rotation, centerX, centerY, centerZ, width, height, -1.0F, 1.0F, u0, v0, light);
        this.renderSnowstormVertex(buffer, rotation, centerX, centerY, centerZ, width, height, -1.0F, -1.0F, u0, v1, light);
    }

    private void renderSnowstormVertex(
            VertexConsumer buffer,
            Quaternionf rotation,
            float centerX,
            float centerY,
            float centerZ,
            float width,
            float height,
            float localX,
            float localY,
            float u,
            float v,
            int light
    ) {
        // Each corner offset is ±width and ±height, so the quad spans 2·width by 2·height before
        // rotation and translation to the centre.
        Vector3f vertex = new Vector3f(localX * width, localY * height, 0.0F)
                .rotate(rotation)
                .add(centerX, centerY, centerZ);
        // Light comes from getLightColor, which is not overridden here, so world lighting applies.
        buffer.addVertex(vertex.x(), vertex.y(), vertex.z())
                .setUv(u, v)
                .setColor(this.rCol, this.gCol, this.bCol, this.alpha)
                .setLight(light);
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks) {
        // A cube of half-size max(width, height) around the current position, used for culling.
        double radius = Math.max(EFFECT.width(), EFFECT.height());
        return new AABB(
                this.x - radius,
                this.y - radius,
                this.z - radius,
                this.x + radius,
                this.y + radius,
                this.z + radius
        );
    }

    /**
     * Builds a new particle for every spawn request, passing the spawn velocity straight through;
     * the particle type argument is ignored.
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
            return new ChantingDemonBindingExplosionParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
