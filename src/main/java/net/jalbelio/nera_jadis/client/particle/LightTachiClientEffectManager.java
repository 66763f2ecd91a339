/*
 * Client-side emitter bookkeeping that spawns LIGHT_TACHI particles around a point in front of a
 * living entity's head. start registers an EmitterState per entity id and marks the player active.
 * tick then meters particles for each emitter until the effect's emitter duration or particle cap
 * is reached, and drops emitters whose level changed or whose entity vanished. Each spawn builds a
 * head-aligned basis from head yaw and pitch, places samples on a disc turned by a fixed locator
 * matrix, and publishes the head pose through SnowstormParticleAnchorContext around addParticle so
 * each particle captures it. LightTachiParticle calls the same basis helpers, so both sides must
 * stay identical.
 */
package net.jalbelio.nera_jadis.client.particle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.particle.SnowstormParticleAnchorContext;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/// Light Tachi 客户端发射器。
///
/// 每 tick 在客户端世界直接生成 Light Tachi 粒子，并把发射时的头部位置与
/// pitch/yaw 作为锚点快照交给粒子。模型坐标的固定变换用硬编码矩阵表达。
public final class LightTachiClientEffectManager {

    /// 以 locator 枢轴 `(0, 20.5, -18)` 为中心的固定旋转。
    private static final Matrix4f LOCATOR_TRANSFORM = new Matrix4f()
            .translate(0.0f, 20.5f, -18.0f)
            .rotateXYZ((float) Math.toRadians(-90.0), 0.0f, (float) Math.toRadians(-90.0))
            .translate(0.0f, -20.5f, 18.0f);

    /**
     * Rotation-only matrix; LightTachiParticle applies it to the effect's acceleration through
     * rotateDynamicVector.
     */
    private static final Matrix4f DYNAMIC_VECTOR_TRANSFORM = new Matrix4f()
            .rotateZYX((float) Math.toRadians(-90.0), 0.0f, (float) Math.toRadians(90.0));

    /**
     * The locator point sits 0.5 below the pivot on model Y, so only that offset is turned by the
     * matrix.
     */
    private static final Vec3 TRANSFORMED_LOCATOR = transformPosition(new Vec3(0.0, 20.0, -18.0));
    /// 变换后 locator 的 z 分量换算成方块单位，作为头部锚点沿模型 Z 的局部偏移。
    private static final Vec3 HEAD_LOCAL_OFFSET = new Vec3(
        0.0,
        0.0,
        TRANSFORMED_LOCATOR.z / 16.0D
    );

    /**
     * Emitter progress per entity id.
     */
    private static final Map<Integer, EmitterState> EMITTERS = new HashMap<>();
    /**
     * Entity ids whose local movement is suppressed; unlike EMITTERS, an entry here outlives the
     * emitter's duration until stop or the entity vanishes.
     */
    private static final Set<Integer> ACTIVE_PLAYERS = new HashSet<>();

    private LightTachiClientEffectManager() {
    }

    /**
     * 开始为指定玩家持续发射粒子。
     *
     * @param playerId 玩家实体 id。
     */
    public static void start(int playerId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        ACTIVE_PLAYERS.add(playerId);
        // Replaces any existing emitter, so a repeated start resets tick, spawned and remainder to
        // zero.
        EMITTERS.put(playerId, new EmitterState(minecraft.level));
    }

    /// 本地玩家处于激活状态时清空移动输入并取消疾跑。
    public static void suppressLocalMovement() {
        Minecraft minecraft = Minecraft.getInstance();
        // Only the local player's own input can be cleared, and only while its id is active.
        if (minecraft.player == null || !ACTIVE_PLAYERS.contains(minecraft.player.getId())) {
            return;
        }
        minecraft.player.input.leftImpulse = 0.0f;
        minecraft.player.input.forwardImpulse = 0.0f;
        minecraft.player.input.jumping = false;
        minecraft.player.input.shiftKeyDown = false;
        minecraft.player.setSprinting(false);
    }

    /// 停止持续发射；已生成的粒子不受影响。
    public static void stop(int playerId) {
        ACTIVE_PLAYERS.remove(playerId);
        EMITTERS.remove(playerId);
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            // With no level loaded, every emitter and active id is stale.
            EMITTERS.clear();
            ACTIVE_PLAYERS.clear();
            return;
        }
        Iterator<Map.Entry<Integer, EmitterState>> iterator = EMITTERS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            EmitterState state = entry.getValue();
            Entity entity = level.getEntity(entry.getKey());
            // A different level object means the world was switched; the entity lookup is also
            // unusable, so both records go.
            if (state.level != level || !(entity instanceof LivingEntity player) || entity.isRemoved()) {
                iterator.remove();
                ACTIVE_PLAYERS.remove(entry.getKey());
                continue;
            }
            if (state.tick >= SnowstormParticleEffect.LIGHT_TACHI.emitterTicks()) {
                // The emitter ends when its duration expires, but the player stays in
                // ACTIVE_PLAYERS.
                iterator.remove();
                continue;
            }
            // Fractional rates accumulate: at 2.5 per tick, the first tick spawns 2 and keeps 0.5,
            // and the second reaches 3.0 and spawns 3.
            state.remainder += SnowstormParticleEffect.LIGHT_TACHI.particlesPerTick();
            int available = SnowstormParticleEffect.LIGHT_TACHI.maxParticles() - state.spawned;
            // Capped by what is left of maxParticles, so once the cap is hit nothing more spawns
            // even while remainder keeps growing.
            int count = Math.min(available, (int) Math.floor(state.remainder));
            if (count > 0) {
                state.remainder -= count;
                spawn(level, player, count);
                state.spawned += count;
            }
            state.tick++;
        }
    }

    /// 在发射器锚点周围的圆盘上生成 `count` 个粒子。
    private static void spawn(ClientLevel level, LivingEntity player, int count) {
        // The basis and locator are computed once per call from the head pose and shared by every
        // particle in the batch.
        Vec3 headAnchor = headAnchorPosition(player);
        float headYaw = player.getYHeadRot();
        float headPitch = player.getXRot();
        Vec3 forward = forward(headYaw, headPitch);
        Vec3 modelX = modelX(headYaw);
        Vec3 modelY = modelY(forward, modelX);
        Vec3 locator = headAnchor.add(modelToWorld(HEAD_LOCAL_OFFSET, modelX, modelY, forward));
        for (int index = 0; index < count; index++) {
            Vec3 discOffset = sampleDisc(level, SnowstormParticleEffect.LIGHT_TACHI);
            Vec3 rotatedOffset = rotateAnimatedBone(discOffset);
            Vec3 worldOffset = modelToWorld(rotatedOffset, modelX, modelY, forward);
            // 局部偏移在数值上坍缩到零时使用零速度，避免 `normalize()` 对零向量产生 NaN。
            double sign = SnowstormParticleEffect.LIGHT_TACHI.direction()
                == SnowstormParticleEffect.Direction.INWARDS ? -1.0D : 1.0D;
            Vec3 velocity = worldOffset.lengthSqr() < 1.0e-10D
                ? Vec3.ZERO
                : worldOffset.normalize().scale(
                    SnowstormParticleEffect.LIGHT_TACHI.initialSpeedPerTick() * sign
                );
            // The particle constructor reads this context, so it must be set just around
            // addParticle; finally clears it even if spawning throws.
            SnowstormParticleAnchorContext.begin(player.getId(), headAnchor, headYaw, headPitch);
            try {
                level.addParticle(
                    ModParticleTypes.LIGHT_TACHI.get(),
                    locator.x + worldOffset.x,
                    locator.y + worldOffset.y,
                    locator.z + worldOffset.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
                );
            } finally {
                SnowstormParticleAnchorContext.clear();
            }
        }
    }

    private static Vec3 sampleDisc(ClientLevel level, SnowstormParticleEffect effect) {
        double angle = level.random.nextDouble() * Math.PI * 2.0D;
        // The square root spreads samples evenly over the disc's area instead of crowding the
        // center: a random 0.25 with radius 1 gives radius 0.5; surfaceOnly puts every sample on
        // the rim.
        double radius = effect.surfaceOnly()
            ? effect.radius()
            : effect.radius() * Math.sqrt(level.random.nextDouble());
        double first = Math.cos(angle) * radius;
        double second = Math.sin(angle) * radius;
        // The plane normal picks which axis stays zero.
        return switch (effect.planeNormal()) {
            case X -> new Vec3(0.0D, first, second);
            case Y -> new Vec3(first, 0.0D, second);
            case Z -> new Vec3(first, second, 0.0D);
        };
    }

    /// 用 locator 变换旋转生成偏移（方向变换，不含平移）。
    static Vec3 rotateAnimatedBone(Vec3 vector) {
        // transformDirection ignores translation, so the pivot shift in LOCATOR_TRANSFORM has no
        // effect here.
        Vector3f rotated = LOCATOR_TRANSFORM.transformDirection(
            new Vector3f((float) vector.x, (float) vector.y, (float) vector.z)
        );
        return new Vec3(rotated.x, rotated.y, rotated.z);
    }

    static Vec3 rotateDynamicVector(Vec3 vector) {
        Vector3f rotated = DYNAMIC_VECTOR_TRANSFORM.transformDirection(
            new Vector3f((float) vector.x, (float) vector.y, (float) vector.z)
        );
        return new Vec3(rotated.x, rotated.y, rotated.z);
    }

    private static Vec3 transformPosition(Vec3 position) {
        // Unlike the direction helpers, this applies the pivot translation as well.
        Vector3f transformed = LOCATOR_TRANSFORM.transformPosition(
            new Vector3f((float) position.x, (float) position.y, (float) position.z)
        );
        return new Vec3(transformed.x, transformed.y, transformed.z);
    }

    static Vec3 headAnchorPosition(Entity entity) {
        if (entity instanceof LivingEntity living) {
            // 生物以眼睛高度作为锚点。
            return new Vec3(living.getX(), living.getEyeY(), living.getZ());
        }
        // Non-living entities anchor at their feet position.
        return entity.position();
    }

    static Vec3 forward(float yaw, float pitch) {
        // Unit look vector from the pitch and yaw in degrees.
        return Vec3.directionFromRotation(pitch, yaw).normalize();
    }

    static Vec3 modelX(float yaw) {
        // Pitch is ignored, so model X stays horizontal; yaw 0 gives forward (0,0,1) and model X
        // (1,0,0).
        Vec3 horizontalForward = Vec3.directionFromRotation(0.0F, yaw).normalize();
        // 水平前向在水平面内旋转 90° 得到模型 X 轴。
        return new Vec3(horizontalForward.z, 0.0D, -horizontalForward.x);
    }

    /// `forward × modelX` 给出模型 Y 轴。
    static Vec3 modelY(Vec3 forward, Vec3 modelX) {
        // forward is always perpendicular to modelX, so the cross product is already unit length
        // even at ±90 pitch; yaw 0 and pitch 0 give (0,1,0).
        return forward.cross(modelX).normalize();
    }

    /**
     * Linear combination of the basis vectors, with the model Z component flipped onto forward.
     */
    static Vec3 modelToWorld(Vec3 modelVector, Vec3 modelX, Vec3 modelY, Vec3 forward) {
        return modelX.scale(modelVector.x)
            .add(modelY.scale(modelVector.y))
            // 模型 -Z 指向前方。
            .add(forward.scale(-modelVector.z));
    }

    private static final class EmitterState {
        /**
         * The level this emitter started in, compared with the current level on each tick.
         */
        private final ClientLevel level;
        private int tick;
        private int spawned;
        private double remainder;

        private EmitterState(ClientLevel level) {
            this.level = level;
        }
    }

}
