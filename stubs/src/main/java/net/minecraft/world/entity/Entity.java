// Stand-in for net.minecraft.world.entity.Entity: anything placed in a level, with position, motion and synched data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double GRAVITY = 0.08D;
    private static final double AIR_DRAG = 0.98D;
    /** Horizontal motion kept per tick on the ground (block slipperiness 0.6 times 0.91). */
    private static final double GROUND_FRICTION = 0.546D;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;

    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean sprinting;
    private boolean customNameVisible;
    private Component customName;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
        this.bb = this.makeBoundingBox();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return this.level == null ? null : this.level.getServer();
    }

    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public Component getName() {
        return this.customName != null ? this.customName : Component.literal(this.type == null ? "entity" : this.type.toShortString());
    }

    public Component getDisplayName() {
        return this.getName();
    }

    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return this.customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- position and rotation ----

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public double getEyeY() {
        return this.y + this.getEyeHeight();
    }

    public float getEyeHeight() {
        return this.dimensions.height() * 0.85F;
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.x, this.getEyeY(), this.z);
    }

    /** Position between the old and the current one. */
    public Vec3 getPosition(float partialTick) {
        double px = this.xo + (this.x - this.xo) * partialTick;
        double py = this.yo + (this.y - this.yo) * partialTick;
        double pz = this.zo + (this.z - this.zo) * partialTick;
        return new Vec3(px, py, pz);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.x, this.y, this.z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = this.makeBoundingBox();
    }

    public void setPos(Vec3 position) {
        this.setPos(position.x, position.y, position.z);
    }

    public void setOldPosAndRot() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    /** Places the entity and makes the old position the same, as a fresh placement does. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.setOldPosAndRot();
    }

    public void moveTo(Vec3 position) {
        this.moveTo(position.x, position.y, position.z, this.yRot, this.xRot);
    }

    public void teleportTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.yRot, this.xRot);
    }

    /** Moves this entity into the transition's level at its position; returns the entity now there. */
    public Entity changeDimension(DimensionTransition transition) {
        // The same object moves across here and gets no removal reason, where the game copies a
        // non-player entity into a new entity of its type in the target level and removes the old
        // one as changed dimension.
        Level target = transition.newLevel();
        if (target != this.level) {
            if (this.level != null) {
                this.level.removeEntity(this);
            }
            this.level = target;
            target.addFreshEntity(this);
        }
        this.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        this.setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float getYHeadRot() {
        return this.yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    /** Unit vector the entity looks along (yaw 0 faces +z, pitch 90 faces down). */
    public Vec3 getLookAngle() {
        return calculateViewVector(this.xRot, this.yRot);
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(this.distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceToSqr(Vec3 point) {
        return this.distanceToSqr(point.x, point.y, point.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = this.x - px;
        double dy = this.y - py;
        double dz = this.z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size ----

    public AABB getBoundingBox() {
        return this.bb;
    }

    protected AABB makeBoundingBox() {
        double half = this.dimensions.width() / 2.0D;
        return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + this.dimensions.height(), this.z + half);
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    public Pose getPose() {
        return this.pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        this.setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Whether a tick pulls the entity down: unless its no-gravity flag is set. */
    protected boolean fallsByGravity() {
        return !this.noGravity;
    }

    /** No fluids are served by the stand-in's levels, so nothing is ever in water. */
    public boolean isInWater() {
        return false;
    }

    /** No riding is served by the stand-in, so nothing is ever a passenger. */
    public boolean isPassenger() {
        return false;
    }

    public boolean isSprinting() {
        return this.sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isCrouching() {
        return this.pose == Pose.CROUCHING;
    }

    public boolean isControlledByLocalInstance() {
        return false;
    }

    /**
     * Moves by the given offset. With physics on, each axis (y, then x, then z) goes as far as it can before the moved
     * box would collide in the level; the entity is on ground when a downward move was stopped. Falling adds to
     * fallDistance, and landing hands it to causeFallDamage.
     */
    public void move(Vec3 offset) {
        if (this.noPhysics || this.level == null) {
            this.setPos(this.x + offset.x, this.y + offset.y, this.z + offset.z);
            return;
        }
        // Each axis is tested by halving its move against the level, so the entity can stop up to
        // 1/256 of the move short of a surface; the game clips boxes exactly against block shapes
        // and lets entities with a step height climb low ledges, which never happens here.
        AABB box = this.bb;
        double dy = this.allowedMove(box, 0.0D, offset.y, 0.0D);
        box = box.move(0.0D, dy, 0.0D);
        double dx = this.allowedMove(box, offset.x, 0.0D, 0.0D);
        box = box.move(dx, 0.0D, 0.0D);
        double dz = this.allowedMove(box, 0.0D, 0.0D, offset.z);
        this.horizontalCollision = dx != offset.x || dz != offset.z;
        this.verticalCollision = dy != offset.y;
        boolean landed = this.verticalCollision && offset.y < 0.0D;
        this.setPos(this.x + dx, this.y + dy, this.z + dz);
        this.checkFallDamage(dy, landed);
        this.onGround = landed;
        Vec3 motion = this.deltaMovement;
        this.deltaMovement = new Vec3(dx != offset.x ? 0.0D : motion.x, dy != offset.y ? 0.0D : motion.y,
                dz != offset.z ? 0.0D : motion.z);
    }

    /** The part of a one-axis move the box can make without colliding (found by halving, to 1/256 of the move). */
    private double allowedMove(AABB box, double dx, double dy, double dz) {
        if (dx == 0.0D && dy == 0.0D && dz == 0.0D) {
            return 0.0D;
        }
        double full = dx + dy + dz;
        if (this.level.noCollision(this, box.move(dx, dy, dz))) {
            return full;
        }
        // Eight halvings leave low on a multiple of 1/256: a 1.0 drop onto a floor 0.3 below moves
        // 76/256 = 0.297.
        double low = 0.0D;
        double high = 1.0D;
        for (int step = 0; step < 8; step++) {
            double middle = (low + high) / 2.0D;
            if (this.level.noCollision(this, box.move(dx * middle, dy * middle, dz * middle))) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return full * low;
    }

    /** Called by move(): collects falling distance and lands. */
    protected void checkFallDamage(double dy, boolean landed) {
        if (landed) {
            if (this.fallDistance > 0.0F) {
                this.causeFallDamage(this.fallDistance, 1.0F);
            }
            this.fallDistance = 0.0F;
        } else if (dy < 0.0D) {
            this.fallDistance -= (float) dy;
        }
    }

    public boolean causeFallDamage(float distance, float multiplier) {
        return false;
    }

    // ---- life cycle ----

    /** One game tick: remembers the old position, moves by the motion and applies gravity, drag and ground friction. */
    public void tick() {
        // The game's Entity.tick only runs baseTick and each subclass moves itself; here every
        // entity moves by its motion and then takes gravity and drag: motion (1, -0.0784, 0) while
        // resting on a floor lands, keeps x and loses y, then becomes (0.546, -0.0784, 0).
        this.baseTick();
        Vec3 motion = this.deltaMovement;
        if (motion.x != 0.0D || motion.y != 0.0D || motion.z != 0.0D) {
            this.move(motion);
        }
        Vec3 after = this.deltaMovement;
        double dy = this.fallsByGravity() ? after.y - GRAVITY : after.y;
        double drag = this.onGround ? GROUND_FRICTION : AIR_DRAG;
        this.deltaMovement = new Vec3(after.x * drag, dy * AIR_DRAG, after.z * drag);
    }

    public void baseTick() {
        this.setOldPosAndRot();
        this.tickCount++;
        if (this.remainingFireTicks > 0) {
            // Burning hurts 1 each second (server side), unless the type is fire immune.
            if (this.remainingFireTicks % 20 == 0 && !this.fireImmune() && this.level != null && !this.level.isClientSide) {
                this.hurt(this.level.damageSources().onFire(), 1.0F);
            }
            this.remainingFireTicks--;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    /**
     * Only records the reason, where the game's remove also notifies the level's entity callback
     * so it stops tracking the entity.
     */
    public void remove(RemovalReason reason) {
        this.removalReason = reason;
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        this.remove(RemovalReason.KILLED);
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * Never allied here; the game compares the scoreboard teams of the two entities.
     */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = (this.dimensions.width() + this.dimensions.height()) / 2.0D * 64.0D;
        return distanceSqr < size * size;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean fireImmune() {
        return this.type != null && this.type.fireImmune();
    }

    /** Base entities take no damage; LivingEntity overrides. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    @Override
    public String toString() {
        String name = this.getClass().getSimpleName().isEmpty() ? String.valueOf(this.type) : this.getClass().getSimpleName();
        return name + "[" + this.id + " @ " + this.x + ", " + this.y + ", " + this.z + "]";
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION;

    }
}
