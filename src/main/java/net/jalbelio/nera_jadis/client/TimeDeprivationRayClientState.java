/*
 * Keeps the client-side visual state for entities hit by the time-deprivation ray, starting from
 * onHit, which records the hit entity's id and the game tick. For 234 ticks that entity's
 * textures, and those of projectiles tied to it, are swapped for generated grayscale copies: the
 * gray spreads out from the center, holds, then shrinks back. For the first 200 ticks the entity,
 * its projectiles and nearby particles are also drawn slowed, with motion smoothed between stepped
 * updates. All state lives in static maps keyed by entity id or particle identity and is wiped
 * whenever the client level changes or goes away. tick() must run once per client tick to redraw
 * frames and expire entries, and each beginEntityRender needs a matching endEntityRender.
 */
package net.jalbelio.nera_jadis.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.mixin.client.HttpTextureAccessor;
import net.jalbelio.nera_jadis.mixin.client.ParticleAccessor;
import net.jalbelio.nera_jadis.mixin.client.TextureManagerAccessor;

public final class TimeDeprivationRayClientState {
    /**
     * The three phases run back to back from the hit tick: 20 ticks of gray spreading in, 200
     * ticks fully gray, and 14 ticks restoring, so TOTAL_TICKS is 234.
     */
    private static final int GRAYSCALE_TICKS = 20;
    private static final int HOLD_TICKS = 200;
    private static final int RESTORE_TICKS = 14;
    private static final int TOTAL_TICKS = GRAYSCALE_TICKS + HOLD_TICKS + RESTORE_TICKS;
    /**
     * Slowing ends at age 200, which is the end of the hold phase, so the 14 restore ticks render
     * at normal speed while the color is still returning.
     */
    private static final int SLOW_TICKS = 200;
    /**
     * Multiplies the ticks elapsed since the hit in animationAge, so a slowed entity's age-driven
     * animation runs at 60 percent speed.
     */
    public static final double TIME_SCALE = 0.6d;
    // Slowed things advance on TIME_STEP_TICK_COUNT out of every TIME_STEP_DENOMINATOR ticks.
    private static final int TIME_STEP_DENOMINATOR = 5;
    private static final int TIME_STEP_TICK_COUNT = 3;
    /**
     * Particles spawned within 6 blocks of a slowed target's position are tied to it; the check
     * compares squared distances.
     */
    private static final double PARTICLE_ASSOCIATION_RADIUS = 6.0d;
    private static final double PROJECTILE_ASSOCIATION_RADIUS = 4.0d;
    /**
     * This is 1/sqrt(2); it scales distanceFromCenter so that a texture corner, where both
     * normalized offsets are near 1, lands near 1.0 rather than 1.41.
     */
    private static final double MAX_RADIUS_FACTOR = 0.70710678118d;
    /**
     * Half-width of the soft band in smoothMask for textures, in normalized distance units.
     */
    private static final double EDGE_FACTOR = 0.035d;
    /**
     * When a texture build fails, textureFor waits this many game ticks before trying to read the
     * source image again.
     */
    private static final long TEXTURE_RETRY_TICKS = 10L;
    /**
     * Hit entities by id. Each EffectState here is a root whose start tick drives every derived
     * effect.
     */
    private static final Map<Integer, EffectState> ACTIVE = new HashMap<>();
    /**
     * Per-entity texture state for entities that resolve to a root but are not the root, such as
     * projectiles. These states are created lazily in textureFor and share the root's start tick.
     */
    private static final Map<Integer, EffectState> DERIVED = new HashMap<>();
    /**
     * Ownerless projectiles, keyed by their id, mapped to the id of the nearest slowed target when
     * they were first observed.
     */
    private static final Map<Integer, Integer> DERIVED_ENTITY_ROOTS = new HashMap<>();
    private static final Map<Integer, RenderMotion> RENDER_MOTIONS = new HashMap<>();
    private static final Map<Integer, AnimationMotion> ANIMATION_MOTIONS = new HashMap<>();
    /**
     * Keyed by identity, so particles that compare equal still get separate entries. The value is
     * the root entity id.
     */
    private static final Map<Particle, Integer> SLOWED_PARTICLES = new IdentityHashMap<>();
    /**
     * Original particle RGB values, stored while a particle renders grayed and removed by
     * endParticleRender.
     */
    private static final Map<Particle, float[]> PARTICLE_COLORS = new IdentityHashMap<>();
    /**
     * Locations of textures this class registered. textureFor passes them through unchanged, so a
     * grayscale texture is never grayed a second time.
     */
    private static final Set<ResourceLocation> GENERATED_TEXTURES = new HashSet<>();
    /**
     * Per-thread stacks, so nested entity renders each restore their own swap. Every begin pushes
     * exactly one entry onto each stack.
     */
    private static final ThreadLocal<Deque<RenderSwap>> RENDER_SWAPS = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<Entity>> RENDER_ENTITIES = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * The level all maps belong to. When Minecraft's current level differs from it, everything is
     * cleared before the new level is adopted.
     */
    private static ClientLevel level;
    /**
     * Only ever incremented, so each generated texture location is unique, even when the same
     * entity and source texture are built again.
     */
    private static long textureSequence;

    private TimeDeprivationRayClientState() {
    }

    /**
     * Can be called while the entity is already affected. The new EffectState replaces the old
     * one, so the timeline restarts from the current game tick.
     */
    public static void onHit(int entityId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        if (level != minecraft.level) {
            clear(minecraft);
            level = minecraft.level;
        }

        // The new state has an empty texture map, so grayscale variants are rebuilt lazily by
        // textureFor on the next render.
        EffectState previous = ACTIVE.put(entityId, new EffectState(
                minecraft.level, minecraft.level.getGameTime(), entityId, entityId));
        if (previous != null) {
            releaseTexture(minecraft, previous);
        }
        // Derived states of this root keep their own texture variants, so they are dropped here;
        // textureFor recreates them with the new start tick.
        releaseDerivedTextures(minecraft, entityId);
    }

    /**
     * Expires states, redraws the current frame of every live texture variant and prunes every
     * side map. With no level loaded, it only clears.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel current = minecraft.level;
        if (current == null) {
            clear(minecraft);
            level = null;
            return;
        }
        if (level != current) {
            clear(minecraft);
            level = current;
        }

        long now = current.getGameTime();
        Iterator<Map.Entry<Integer, EffectState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            EffectState state = iterator.next().getValue();
            // effectAge clamps to 0, so if game time steps backwards the effect stays at its first
            // frame and does not produce a negative age.
            long age = Math.max(0L, now - state.startedAt);
            if (age >= TOTAL_TICKS) {
                releaseTexture(minecraft, state);
                iterator.remove();
                continue;
            }
            applyFrames(state, age, now);
        }

        // Derived states follow their root's age. A missing root counts as expired, so derived
        // textures never outlive the root.
        Iterator<Map.Entry<Integer, EffectState>> derived = DERIVED.entrySet().iterator();
        while (derived.hasNext()) {
            EffectState state = derived.next().getValue();
            EffectState root = ACTIVE.get(state.rootEntityId);
            long age = root == null ? TOTAL_TICKS : Math.max(0L, now - root.startedAt);
            if (root == null || age >= TOTAL_TICKS) {
                releaseTexture(minecraft, state);
                derived.remove();
                continue;
            }
            applyFrames(state, age, now);
        }
        // Particles stay mapped until TOTAL_TICKS rather than SLOW_TICKS, so their gray tint keeps
        // fading through the restore phase after slowing has stopped.
        SLOWED_PARTICLES.entrySet().removeIf(entry -> {
            EffectState root = ACTIVE.get(entry.getValue());
            return root == null || effectAge(root, now) >= TOTAL_TICKS;
        });
        // Also drops any colors left behind when a render began but its end call never ran.
        PARTICLE_COLORS.keySet().removeIf(particle -> !SLOWED_PARTICLES.containsKey(particle));
        DERIVED_ENTITY_ROOTS.entrySet().removeIf(entry -> {
            EffectState root = ACTIVE.get(entry.getValue());
            return root == null || effectAge(root, now) >= TOTAL_TICKS
                    || current.getEntity(entry.getKey()) == null;
        });
        // Motion smoothing is only needed while slowed, so these entries go at age 200 or when the
        // entity leaves the level.
        RENDER_MOTIONS.entrySet().removeIf(entry -> {
            EffectState root = findRootState(current.getEntity(entry.getKey()));
            return root == null || effectAge(root, now) >= SLOW_TICKS
                    || current.getEntity(entry.getKey()) == null;
        });
        ANIMATION_MOTIONS.entrySet().removeIf(entry -> {
            EffectState root = findRootState(current.getEntity(entry.getKey()));
            return root == null || effectAge(root, now) >= SLOW_TICKS
                    || current.getEntity(entry.getKey()) == null;
        });
    }

    /**
     * Returns null when the entity is unaffected or there is no texture. It also returns null
     * while the grayscale copy is not yet built, because variant.location is still null then.
     * Callers treat null as "keep the original".
     */
    public static ResourceLocation textureFor(Entity entity, ResourceLocation original) {
        if (entity == null || original == null) {
            return null;
        }
        // Passing generated locations through unchanged stops a second gray variant from being
        // built out of an already gray texture.
        if (GENERATED_TEXTURES.contains(original)) {
            return original;
        }
        EffectState root = findRootState(entity);
        if (root == null) {
            return null;
        }
        // The root entity uses its own state. Any other entity that resolves to the root gets a
        // DERIVED state with the root's start tick, so its gray fade stays in step.
        EffectState state = entity.getId() == root.entityId ? root
                : DERIVED.computeIfAbsent(entity.getId(), ignored -> new EffectState(
                        root.level, root.startedAt, entity.getId(), root.entityId));
        TextureVariant variant = state.textures.computeIfAbsent(original, TextureVariant::new);
        Minecraft minecraft = Minecraft.getInstance();
        long now = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        // A build is tried on first use, then again every TEXTURE_RETRY_TICKS while it keeps
        // failing. For example, a failure at tick 100 allows the next try at tick 110.
        if (variant.texture == null && (!variant.loadAttempted
                || now - variant.lastLoadAttemptTick >= TEXTURE_RETRY_TICKS)) {
            variant.loadAttempted = true;
            variant.lastLoadAttemptTick = now;
            buildTexture(Minecraft.getInstance(), state, variant);
        }
        return variant.location;
    }

    /**
     * True only during the first SLOW_TICKS of the root effect. Projectiles resolve through
     * findRootState, so they count as slowed too.
     */
    public static boolean isEntityTimeSlowed(Entity entity) {
        EffectState root = findRootState(entity);
        if (root == null) {
            return false;
        }
        long now = root.level.getGameTime();
        return effectAge(root, now) < SLOW_TICKS;
    }

    public static boolean shouldSkipEntityTick(Entity entity) {
        return false;
    }

    /**
     * Adding phaseKey (an entity id or particle identity hash) offsets each object's step pattern,
     * so slowed things do not all step on the same tick.
     */
    private static boolean isTimeStepDue(long gameTime, int phaseKey) {
        int phase = Math.floorMod(gameTime + phaseKey, TIME_STEP_DENOMINATOR);
        return isTimeStepDuePhase(phase);
    }

    /**
     * Maps a 0..1 partial tick onto the span between the previous and next due step. For example,
     * at phase 1 elapsed is 1 and duration is 2, so a partial tick of 0.5 gives (1 + 0.5) / 2 =
     * 0.75.
     */
    private static float timeStepProgress(long gameTime, int phaseKey, float partialTick) {
        int phase = Math.floorMod(gameTime + phaseKey, TIME_STEP_DENOMINATOR);
        int elapsed = ticksSincePreviousTimeStep(phase);
        int duration = elapsed + ticksUntilNextTimeStep(phase);
        float clamped = Math.max(0.0F, Math.min(1.0F, partialTick));
        return Math.max(0.0F, Math.min(1.0F, (elapsed + clamped) / duration));
    }

    private static int ticksUntilNextTimeStep(long gameTime, int phaseKey) {
        int phase = Math.floorMod(gameTime + phaseKey, TIME_STEP_DENOMINATOR);
        return ticksUntilNextTimeStep(phase);
    }

    /**
     * With 3 out of 5, phases 0, 2 and 4 are due: 0*3%5 = 0, 2*3%5 = 1 and 4*3%5 = 2 are all below
     * 3, while phases 1 and 3 give 3 and 4. Steps therefore come 2, 2 and then 1 tick apart.
     */
    private static boolean isTimeStepDuePhase(int phase) {
        return Math.floorMod(phase * (long) TIME_STEP_TICK_COUNT, TIME_STEP_DENOMINATOR) < TIME_STEP_TICK_COUNT;
    }

    /**
     * Searches backwards, counting 0 when the phase itself is due. For example, phase 3 returns 1
     * because phase 2 is due. The final return is only reached if no phase is due.
     */
    private static int ticksSincePreviousTimeStep(int phase) {
        for (int elapsed = 0; elapsed < TIME_STEP_DENOMINATOR; elapsed++) {
            int candidate = Math.floorMod(phase - elapsed, TIME_STEP_DENOMINATOR);
            if (isTimeStepDuePhase(candidate)) {
                return elapsed;
            }
        }
        return TIME_STEP_DENOMINATOR;
    }

    /**
     * Searches forwards starting at 1, so the result is at least 1 and can be used as a divisor.
     * For example, phase 0 returns 2 because phase 1 is skipped and phase 2 is due.
     */
    private static int ticksUntilNextTimeStep(int phase) {
        for (int elapsed = 1; elapsed <= TIME_STEP_DENOMINATOR; elapsed++) {
            int candidate = Math.floorMod(phase + elapsed, TIME_STEP_DENOMINATOR);
            if (isTimeStepDuePhase(candidate)) {
                return elapsed;
            }
        }
        return TIME_STEP_DENOMINATOR;
    }

    /**
     * Only ownerless projectiles that do not already resolve get tied to a target, using the
     * tighter 4-block radius. putIfAbsent keeps the first association.
     */
    public static void observeEntity(Entity entity) {
        if (entity == null || level == null || !(entity instanceof Projectile)
                || findRootState(entity) != null) {
            return;
        }
        if (((Projectile) entity).getOwner() != null) {
            return;
        }
        // nearestSlowTarget reads level; the level check above guards that.
        Integer rootId = nearestSlowTarget(entity.position(), PROJECTILE_ASSOCIATION_RADIUS);
        if (rootId != null) {
            DERIVED_ENTITY_ROOTS.putIfAbsent(entity.getId(), rootId);
        }
    }

    /**
     * Unlike recordEntityTick, this leaves existing motion entries in place when the entity is not
     * slowed.
     */
    public static void captureEntityPosition(Entity entity) {
        if (entity == null || level == null || !isEntityTimeSlowed(entity)) {
            return;
        }
        updateRenderMotion(entity);
        updateAnimationMotion(entity);
    }

    /**
     * Drops motion entries as soon as the entity stops being slowed, so stale smoothing never
     * carries into normal rendering.
     */
    public static void recordEntityTick(Entity entity) {
        if (entity == null || level == null) {
            return;
        }
        if (!isEntityTimeSlowed(entity)) {
            RENDER_MOTIONS.remove(entity.getId());
            ANIMATION_MOTIONS.remove(entity.getId());
            return;
        }
        updateRenderMotion(entity);
        updateAnimationMotion(entity);
    }

    /**
     * Returns an offset to add to the normally interpolated render position, moving the entity to
     * the smoothed position instead. Vec3.ZERO means no adjustment.
     */
    public static Vec3 smoothRenderTranslation(Entity entity, float scaledPartialTick) {
        if (entity == null || level == null || !isEntityTimeSlowed(entity)) {
            return Vec3.ZERO;
        }
        RenderMotion motion = RENDER_MOTIONS.get(entity.getId());
        if (motion == null || motion.previous == null || motion.target == null) {
            return Vec3.ZERO;
        }
        // Living entities use the clamped partial tick directly. Other entities first have the
        // step-progress scaling undone by restoreWorldPartialTick, which works out the raw partial
        // tick within the current tick.
        float partialTick = entity instanceof LivingEntity
                ? Math.max(0.0F, Math.min(1.0F, scaledPartialTick))
                : restoreWorldPartialTick(entity, scaledPartialTick);
        Vec3 desired = motion.positionAt(level.getGameTime(), partialTick);
        float dispatcherPartialTick = Math.max(0.0F, Math.min(1.0F, scaledPartialTick));
        Vec3 vanilla = entity.getPosition(dispatcherPartialTick);
        // The vanilla position is taken at the clamped dispatcher partial tick, so subtracting it
        // cancels what the renderer will add back.
        return desired.subtract(vanilla);
    }

    public static float scaleEntityPartialTick(Entity entity, float partialTick) {
        return partialTick;
    }

    public static float animationPartialTick(LivingEntity entity, float partialTick) {
        return partialTick;
    }

    /**
     * Falls back to the vanilla walk animation when the entity is not slowed or no motion has been
     * captured yet. Otherwise it interpolates between captured limb positions using the entity's
     * time-step progress.
     */
    public static float animationLimbSwing(LivingEntity entity, float partialTick) {
        if (!isEntityTimeSlowed(entity) || level == null) {
            return entity.walkAnimation.position(partialTick);
        }
        AnimationMotion motion = ANIMATION_MOTIONS.get(entity.getId());
        if (motion == null) {
            return entity.walkAnimation.position(
                    animationPartialTick(entity, partialTick));
        }
        return motion.positionAt(level.getGameTime(), entity.getId(), partialTick);
    }

    public static float animationLimbSwingAmount(LivingEntity entity, float partialTick) {
        if (!isEntityTimeSlowed(entity) || level == null) {
            return entity.walkAnimation.speed(partialTick);
        }
        AnimationMotion motion = ANIMATION_MOTIONS.get(entity.getId());
        if (motion == null) {
            return entity.walkAnimation.speed(
                    animationPartialTick(entity, partialTick));
        }
        return motion.speedAt(level.getGameTime(), entity.getId(), partialTick);
    }

    /**
     * While slowed, age restarts from the tick count at hit time and advances at TIME_SCALE.
     */
    public static float animationAge(LivingEntity entity, float partialTick) {
        if (!isEntityTimeSlowed(entity) || level == null) {
            return entity.tickCount + partialTick;
        }
        EffectState root = findRootState(entity);
        if (root == null) {
            return entity.tickCount + partialTick;
        }
        float clamped = Math.max(0.0F, Math.min(1.0F, partialTick));
        double elapsed = Math.max(0L, level.getGameTime() - root.startedAt) + clamped;
        // For example, baseTickCount 100, 10 ticks since the hit and a partial tick of 0.5 give
        // 100 + 10.5 * 0.6 = 106.3.
        return root.baseTickCount + (float) (elapsed * TIME_SCALE);
    }

    public static float currentRenderPartialTick() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
    }

    /**
     * This inverts timeStepProgress: the step progress is multiplied back by the step duration and
     * elapsed is subtracted. For example, at phase 1 (elapsed 1, duration 2), 0.75 becomes 0.75 *
     * 2 - 1 = 0.5.
     */
    private static float restoreWorldPartialTick(Entity entity, float renderPartialTick) {
        if (!isEntityTimeSlowed(entity) || level == null) {
            return Math.max(0.0F, Math.min(1.0F, renderPartialTick));
        }
        int phase = Math.floorMod(level.getGameTime() + entity.getId(), TIME_STEP_DENOMINATOR);
        int elapsed = ticksSincePreviousTimeStep(phase);
        int duration = elapsed + ticksUntilNextTimeStep(phase);
        float restored = renderPartialTick * duration - elapsed;
        return Math.max(0.0F, Math.min(1.0F, restored));
    }

    /**
     * The particle is tied to the nearest target still in its slow window within 6 blocks. If
     * there is none, it is never tracked.
     */
    public static void onParticleAdded(Particle particle) {
        if (particle == null || level == null) {
            return;
        }
        Integer rootId = nearestSlowTarget(particle.getPos());
        if (rootId != null) {
            SLOWED_PARTICLES.put(particle, rootId);
        }
    }

    public static boolean isParticleTimeSlowed(Particle particle) {
        Integer rootId = SLOWED_PARTICLES.get(particle);
        if (rootId == null) {
            return false;
        }
        EffectState root = ACTIVE.get(rootId);
        return root != null && effectAge(root, root.level.getGameTime()) < SLOW_TICKS;
    }

    /**
     * Stays true until TOTAL_TICKS, past the slow window, so the tint can fade out during the
     * restore phase.
     */
    private static boolean isParticleGray(Particle particle) {
        Integer rootId = SLOWED_PARTICLES.get(particle);
        if (rootId == null) {
            return false;
        }
        EffectState root = ACTIVE.get(rootId);
        return root != null && effectAge(root, root.level.getGameTime()) < TOTAL_TICKS;
    }

    /**
     * A slowed particle ticks only on due phases, which is 3 of every 5 ticks, offset by its
     * identity hash.
     */
    public static boolean shouldSkipParticleTick(Particle particle) {
        if (!isParticleTimeSlowed(particle) || level == null) {
            return false;
        }
        return !isTimeStepDue(level.getGameTime(), System.identityHashCode(particle));
    }

    /**
     * Gives slowed particles progress across the full step interval instead of one tick, so
     * skipped ticks do not show as stalls.
     */
    public static float scaleParticlePartialTick(Particle particle, float partialTick) {
        return isParticleTimeSlowed(particle)
                ? timeStepProgress(level.getGameTime(), System.identityHashCode(particle), partialTick)
                : partialTick;
    }

    /**
     * Temporarily pulls the particle's color toward its luminance. The original RGB is returned
     * for endParticleRender. Null means nothing was changed and there is nothing to restore.
     */
    public static float[] beginParticleRender(Particle particle) {
        if (!isParticleGray(particle) || !(particle instanceof ParticleAccessor accessor)) {
            return null;
        }
        float red = accessor.neraJadis$getRed();
        float green = accessor.neraJadis$getGreen();
        float blue = accessor.neraJadis$getBlue();
        // Rec. 601 luma weights. For example, pure red (1, 0, 0) at amount 1 becomes (0.299,
        // 0.299, 0.299).
        float gray = red * 0.299F + green * 0.587F + blue * 0.114F;
        float amount = (float) particleGrayscaleAmount(particle);
        accessor.neraJadis$setRed(red + (gray - red) * amount);
        accessor.neraJadis$setGreen(green + (gray - green) * amount);
        accessor.neraJadis$setBlue(blue + (gray - blue) * amount);
        float[] previous = new float[] {red, green, blue};
        PARTICLE_COLORS.put(particle, previous);
        return previous;
    }

    /**
     * Restores exactly the values returned by beginParticleRender. A null array means begin made
     * no change, so this returns without doing anything.
     */
    public static void endParticleRender(Particle particle, float[] previous) {
        if (previous == null || !(particle instanceof ParticleAccessor accessor)) {
            return;
        }
        accessor.neraJadis$setRed(previous[0]);
        accessor.neraJadis$setGreen(previous[1]);
        accessor.neraJadis$setBlue(previous[2]);
        PARTICLE_COLORS.remove(particle);
    }

    /**
     * Uses the same time curve as the textures: 0 to 1 over 20 ticks, held at 1, then back down to
     * 0 over 14 ticks. It then masks the result by distance from the target's bounding-box center.
     */
    private static double particleGrayscaleAmount(Particle particle) {
        Integer rootId = SLOWED_PARTICLES.get(particle);
        EffectState root = rootId == null ? null : ACTIVE.get(rootId);
        if (root == null || level == null) {
            return 0.0D;
        }
        long age = effectAge(root, level.getGameTime());
        double progress;
        if (age < GRAYSCALE_TICKS) {
            progress = age / (double) GRAYSCALE_TICKS;
        } else if (age < GRAYSCALE_TICKS + HOLD_TICKS) {
            progress = 1.0D;
        } else {
            progress = 1.0D - (age - GRAYSCALE_TICKS - HOLD_TICKS)
                    / (double) Math.max(1, RESTORE_TICKS);
        }
        progress = Math.max(0.0D, Math.min(1.0D, progress));
        Entity target = level.getEntity(root.entityId);
        if (target == null) {
            return progress;
        }
        // Distance is measured in units of 4 blocks with a 0.07 soft edge. At full progress a
        // particle within about 3.72 blocks gets full gray, and none gets any beyond about 4.28
        // blocks.
        double distance = particle.getPos().distanceTo(target.getBoundingBox().getCenter())
                / PROJECTILE_ASSOCIATION_RADIUS;
        return smoothMask(distance, progress, 0.07D);
    }

    /**
     * Always pushes one entity and one swap (NONE by default), so endEntityRender pops in step
     * even when this method returns early.
     */
    public static void beginEntityRender(Entity entity) {
        RENDER_ENTITIES.get().push(entity);
        Deque<RenderSwap> swaps = RENDER_SWAPS.get();
        swaps.push(RenderSwap.NONE);
        if (!isEntityTimeSlowed(entity) || level == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderer renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
        // Only non-living renderers get the texture-map swap. For living renderers this method
        // does nothing beyond the stack pushes.
        if (renderer instanceof LivingEntityRenderer) {
            return;
        }
        ResourceLocation original = renderer.getTextureLocation(entity);
        ResourceLocation grayscale = textureFor(entity, original);
        if (original == null || grayscale == null || original.equals(grayscale)) {
            return;
        }
        // Swaps by rebinding the original location to the grayscale texture object in the texture
        // manager's map. Anything that binds the original location during this render then draws
        // the gray copy.
        Map<ResourceLocation, AbstractTexture> textures =
                ((TextureManagerAccessor) minecraft.getTextureManager()).neraJadis$getByPath();
        AbstractTexture replacement = textures.get(grayscale);
        AbstractTexture previous = textures.get(original);
        // Skips the swap when the gray texture is not registered yet or is already bound, so no
        // swap entry is recorded that would need undoing.
        if (replacement == null || previous == replacement) {
            return;
        }
        ((TextureManagerAccessor) minecraft.getTextureManager())
                .neraJadis$getByPath().put(original, replacement);
        // Replaces the NONE placeholder so endEntityRender puts the previous texture back.
        swaps.pop();
        swaps.push(new RenderSwap(original, previous));
    }

    /**
     * Undoes this render's swap, if any, and pops its entity. The empty checks keep an unmatched
     * end from throwing.
     */
    public static void endEntityRender() {
        Deque<RenderSwap> swaps = RENDER_SWAPS.get();
        if (!swaps.isEmpty()) {
            RenderSwap swap = swaps.pop();
            if (swap.location != null) {
                ((TextureManagerAccessor) Minecraft.getInstance().getTextureManager())
                        .neraJadis$getByPath().put(swap.location, swap.previous);
            }
        }
        Deque<Entity> entities = RENDER_ENTITIES.get();
        if (!entities.isEmpty()) {
            entities.pop();
        }
    }

    /**
     * Uses the entity on top of the render stack, so it only redirects textures while a
     * beginEntityRender is open. The original is returned whenever no gray copy is available.
     */
    public static ResourceLocation textureForActiveEntity(ResourceLocation original) {
        if (original == null) {
            return null;
        }
        Entity entity = RENDER_ENTITIES.get().peek();
        if (entity == null) {
            return original;
        }
        ResourceLocation grayscale = textureFor(entity, original);
        return grayscale == null ? original : grayscale;
    }

    public static void clear() {
        clear(Minecraft.getInstance());
    }

    /**
     * On success the variant keeps an unchanged pixel copy in basePixels and gets a registered
     * DynamicTexture under a fresh location, drawn immediately for the current age. If no source
     * image can be read, the variant is left empty for textureFor to retry.
     */
    private static void buildTexture(Minecraft minecraft, EffectState state,
                                     TextureVariant variant) {
        NativeImage source = readTexture(minecraft, variant.originalTexture);
        if (source == null) {
            return;
        }
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            variant.width = width;
            variant.height = height;
            // Pixels are stored as NativeImage ints: red in the low byte, blue in bits 16-23 and
            // alpha in the top byte, which is how blendToGray unpacks them.
            variant.basePixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    variant.basePixels[y * width + x] = source.getPixelRGBA(x, y);
                }
            }
        } finally {
            source.close();
        }
        // A separate image is drawn each frame, so every frame blends from basePixels and earlier
        // frames never build up.
        NativeImage image = new NativeImage(variant.width, variant.height, true);
        variant.image = image;
        variant.texture = new DynamicTexture(image);
        variant.location = ResourceLocation.fromNamespaceAndPath("nera_jadis",
                "time_ray_gray/" + state.entityId + "_" + (++textureSequence));
        minecraft.getTextureManager().register(variant.location, variant.texture);
        GENERATED_TEXTURES.add(variant.location);
        // The current frame is drawn right away so the first render does not show a blank texture.
        // With no level, age 0 is used.
        applyFrame(state, variant, Math.max(0L,
                minecraft.level == null ? 0L : minecraft.level.getGameTime() - state.startedAt));
    }

    /**
     * Tries three sources in order: pixels of an already-loaded DynamicTexture, the on-disk cache
     * file of a downloaded texture, then the resource manager. The caller owns and must close the
     * returned image.
     */
    private static NativeImage readTexture(Minecraft minecraft, ResourceLocation location) {
        try {
            AbstractTexture loaded = minecraft.getTextureManager().getTexture(location);
            // The pixels are copied because the source is closed after reading, and the copy keeps
            // the live texture's own image open.
            if (loaded instanceof DynamicTexture dynamic && dynamic.getPixels() != null) {
                return copy(dynamic.getPixels());
            }
            if (loaded instanceof HttpTextureAccessor httpTexture) {
                File cacheFile = httpTexture.neraJadis$getCacheFile();
                if (cacheFile != null && cacheFile.isFile() && cacheFile.length() > 0L) {
                    try (InputStream input = new FileInputStream(cacheFile)) {
                        return NativeImage.read(input);
                    }
                }
            }
        } catch (RuntimeException | IOException ignored) {
            // Fall back to the resource manager.
        }
        // Runtime and IO failures in the earlier sources fall through to here. Null is returned
        // only when this lookup also fails.
        Optional<Resource> resource = minecraft.getResourceManager().getResource(location);
        if (resource.isEmpty()) {
            return null;
        }
        try {
            try (InputStream input = resource.get().open()) {
                return NativeImage.read(input);
            }
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    private static NativeImage copy(NativeImage source) {
        NativeImage copy = new NativeImage(source.getWidth(), source.getHeight(), true);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                copy.setPixelRGBA(x, y, source.getPixelRGBA(x, y));
            }
        }
        return copy;
    }

    /**
     * lastAppliedTick limits each variant to one redraw and upload per game tick, however many
     * times this runs in that tick.
     */
    private static void applyFrames(EffectState state, long age, long now) {
        for (TextureVariant variant : state.textures.values()) {
            if (variant.texture != null && variant.lastAppliedTick != now) {
                applyFrame(state, variant, age);
                variant.lastAppliedTick = now;
            }
        }
    }

    /**
     * Recomputes every pixel from basePixels for the given age and uploads the result.
     */
    private static void applyFrame(EffectState state, TextureVariant variant, long age) {
        if (variant.image == null || variant.basePixels == null || variant.texture == null) {
            return;
        }
        try {
            for (int y = 0; y < variant.height; y++) {
                for (int x = 0; x < variant.width; x++) {
                    double amount = grayscaleAmount(x, y, variant.width, variant.height, age);
                    variant.image.setPixelRGBA(x, y,
                            blendToGray(variant.basePixels[y * variant.width + x], amount));
                }
            }
            // A failure here invalidates the variant and also resets loadAttempted, so the next
            // textureFor call rebuilds it without waiting out the retry delay.
            variant.texture.upload();
        } catch (IllegalStateException ignored) {
            // Drop this variant so it is rebuilt on a later attempt.
            invalidateTexture(Minecraft.getInstance(), variant);
        }
    }

    /**
     * While gray spreads in, a disc grows from the center. For example, at age 10 the radius is
     * 0.5, so a pixel at distance 0.3 gets 1 and one at 0.6 gets 0. The hold phase returns 1
     * outright, so even corners are fully gray.
     */
    private static double grayscaleAmount(int x, int y, int width, int height, long age) {
        if (age < GRAYSCALE_TICKS) {
            double progress = age / (double) GRAYSCALE_TICKS;
            double distance = distanceFromCenter(x, y, width, height);
            return smoothMask(distance, progress, EDGE_FACTOR);
        }
        if (age < GRAYSCALE_TICKS + HOLD_TICKS) {
            return 1.0D;
        }
        // The restore shrinks the disc from radius 1 back to 0, so color returns from the edges
        // inward. At age 227, restore is 0.5 and the radius is 0.5.
        double restore = (age - GRAYSCALE_TICKS - HOLD_TICKS) / (double) Math.max(1, RESTORE_TICKS);
        double distance = distanceFromCenter(x, y, width, height);
        return smoothMask(distance, 1.0D - restore, EDGE_FACTOR);
    }

    /**
     * Offsets are normalized by half the width and height, so non-square textures give an
     * elliptical mask. For a 64-pixel-wide texture the center is 31.5 and column 0 gives dx =
     * -31.5 / 32.
     */
    private static double distanceFromCenter(int x, int y, int width, int height) {
        double centerX = (width - 1) * 0.5D;
        double centerY = (height - 1) * 0.5D;
        double dx = (x - centerX) / Math.max(1.0D, width * 0.5D);
        double dy = (y - centerY) / Math.max(1.0D, height * 0.5D);
        // For a 64x64 texture a corner pixel comes out at about 0.984 and the center at 0.
        return Math.sqrt(dx * dx + dy * dy) * MAX_RADIUS_FACTOR;
    }

    /**
     * Returns 1 inside radius - edge, 0 outside radius + edge, and a smoothstep curve between. At
     * distance equal to radius, t is 0.5 and the result is 0.5.
     */
    private static double smoothMask(double distance, double radius, double edge) {
        if (distance <= radius - edge) {
            return 1.0D;
        }
        if (distance >= radius + edge) {
            return 0.0D;
        }
        double t = (radius + edge - distance) / (2.0D * edge);
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Fully transparent pixels are returned as they are. Each color channel is moved toward the
     * luma by amount; since both ends are in 0..255, the result stays in range.
     */
    private static int blendToGray(int color, double amount) {
        int alpha = color >>> 24 & 255;
        if (alpha == 0) {
            return color;
        }
        int red = color & 255;
        int green = color >>> 8 & 255;
        int blue = color >>> 16 & 255;
        // For example, (r 200, g 100, b 0) gives gray round(118.5) = 119. At amount 0.5 the pixel
        // becomes 160, 110, 60.
        int gray = (int) Math.round(red * 0.299D + green * 0.587D + blue * 0.114D);
        int resultRed = (int) Math.round(red + (gray - red) * amount);
        int resultGreen = (int) Math.round(green + (gray - green) * amount);
        int resultBlue = (int) Math.round(blue + (gray - blue) * amount);
        return alpha << 24 | resultRed | resultGreen << 8 | resultBlue << 16;
    }

    /**
     * Render swaps are undone before textures are released, so the texture map points back at the
     * original textures before the generated ones go away.
     */
    private static void clear(Minecraft minecraft) {
        restoreRenderState(minecraft);
        for (EffectState state : ACTIVE.values()) {
            releaseTexture(minecraft, state);
        }
        for (EffectState state : DERIVED.values()) {
            releaseTexture(minecraft, state);
        }
        ACTIVE.clear();
        DERIVED.clear();
        DERIVED_ENTITY_ROOTS.clear();
        RENDER_MOTIONS.clear();
        ANIMATION_MOTIONS.clear();
        SLOWED_PARTICLES.clear();
        PARTICLE_COLORS.clear();
        GENERATED_TEXTURES.clear();
    }

    /**
     * Only the calling thread's stacks are drained. Placeholder entries have null fields and are
     * skipped.
     */
    private static void restoreRenderState(Minecraft minecraft) {
        Map<ResourceLocation, AbstractTexture> textures =
                ((TextureManagerAccessor) minecraft.getTextureManager()).neraJadis$getByPath();
        Deque<RenderSwap> swaps = RENDER_SWAPS.get();
        while (!swaps.isEmpty()) {
            RenderSwap swap = swaps.pop();
            if (swap.location != null && swap.previous != null) {
                textures.put(swap.location, swap.previous);
            }
        }
        RENDER_ENTITIES.get().clear();
    }

    /**
     * Walks from the entity through projectile owners until it reaches an entity with an ACTIVE
     * state. The visited set stops ownership cycles, and any non-projectile ends the walk.
     */
    private static EffectState findRootState(Entity entity) {
        if (entity == null) {
            return null;
        }
        Set<Integer> visited = new HashSet<>();
        boolean ownerResolved = false;
        Entity owner;
        for (Entity cursor = entity; cursor != null && visited.add(cursor.getId()); cursor = owner) {
            EffectState root = ACTIVE.get(cursor.getId());
            if (root != null) {
                return root;
            }
            if (!(cursor instanceof Projectile projectile)) {
                break;
            }
            owner = projectile.getOwner();
            ownerResolved |= owner != null;
        }
        // The proximity association from observeEntity is used only when no projectile in the
        // chain had an owner, so a known owner takes precedence.
        if (!ownerResolved) {
            Integer derivedRootId = DERIVED_ENTITY_ROOTS.get(entity.getId());
            if (derivedRootId != null) {
                EffectState root = ACTIVE.get(derivedRootId);
                if (root != null) {
                    return root;
                }
            }
        }
        // Last resort: an entity that already has a DERIVED texture state keeps resolving to that
        // state's root while the root is active.
        EffectState derived = DERIVED.get(entity.getId());
        return derived == null ? null : ACTIVE.get(derived.rootEntityId);
    }

    private static Integer nearestSlowTarget(Vec3 position) {
        return nearestSlowTarget(position, PARTICLE_ASSOCIATION_RADIUS);
    }

    /**
     * Returns the id of the closest root still in its slow window whose entity is loaded, within
     * the radius. Because the comparison is <=, a later root at the same distance wins. level must
     * be non-null.
     */
    private static Integer nearestSlowTarget(Vec3 position, double associationRadius) {
        Integer nearest = null;
        double nearestDistance = associationRadius * associationRadius;
        long now = level.getGameTime();
        for (EffectState root : ACTIVE.values()) {
            if (effectAge(root, now) >= SLOW_TICKS) {
                continue;
            }
            Entity target = level.getEntity(root.entityId);
            if (target == null) {
                continue;
            }
            double distance = target.position().distanceToSqr(position);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = root.entityId;
            }
        }
        return nearest;
    }

    private static long effectAge(EffectState state, long now) {
        return Math.max(0L, now - state.startedAt);
    }

    /**
     * A movement of more than 1e-4 blocks starts a new transition from the currently displayed
     * point, taken at partial tick 0, to the new position. The transition lasts until the entity's
     * next due step, so motion never jumps back.
     */
    private static void updateRenderMotion(Entity entity) {
        Vec3 current = entity.position();
        long now = level.getGameTime();
        RenderMotion motion = RENDER_MOTIONS.computeIfAbsent(entity.getId(),
                ignored -> new RenderMotion(current, current, now,
                        ticksUntilNextTimeStep(now, entity.getId())));
        // Positions that have not changed keep the running transition, so repeated calls in one
        // tick do not restart it.
        if (motion.target.distanceToSqr(current) > 1.0e-8D) {
            motion.previous = motion.positionAt(now, 0.0F);
            motion.target = current;
            motion.transitionTick = now;
            motion.transitionDuration = ticksUntilNextTimeStep(now, entity.getId());
        }
    }

    /**
     * Works like updateRenderMotion for walk position and speed, but the interpolation progress
     * comes from timeStepProgress on the entity's phase, not from a stored start tick.
     */
    private static void updateAnimationMotion(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        WalkAnimationState walk = living.walkAnimation;
        float position = walk.position();
        float speed = walk.speed();
        long now = level.getGameTime();
        AnimationMotion motion = ANIMATION_MOTIONS.computeIfAbsent(entity.getId(),
                ignored -> new AnimationMotion(position, position, speed, speed));
        if (Math.abs(motion.targetPosition - position) < 1.0e-5F
                && Math.abs(motion.targetSpeed - speed) < 1.0e-5F) {
            return;
        }
        float displayedPosition = motion.positionAt(now, entity.getId(), 0.0F);
        float displayedSpeed = motion.speedAt(now, entity.getId(), 0.0F);
        motion.previousPosition = displayedPosition;
        motion.targetPosition = position;
        motion.previousSpeed = displayedSpeed;
        motion.targetSpeed = speed;
    }

    /**
     * Used when a root is hit again. The matching derived states are removed completely, and
     * textureFor recreates them with the new start tick.
     */
    private static void releaseDerivedTextures(Minecraft minecraft, int rootEntityId) {
        Iterator<Map.Entry<Integer, EffectState>> iterator = DERIVED.entrySet().iterator();
        while (iterator.hasNext()) {
            EffectState state = iterator.next().getValue();
            if (state.rootEntityId == rootEntityId) {
                releaseTexture(minecraft, state);
                iterator.remove();
            }
        }
    }

    /**
     * Releases each registered texture and clears the variants. The state object itself stays in
     * its map; callers remove it where needed.
     */
    private static void releaseTexture(Minecraft minecraft, EffectState state) {
        for (TextureVariant variant : state.textures.values()) {
            if (variant.location != null) {
                GENERATED_TEXTURES.remove(variant.location);
                minecraft.getTextureManager().release(variant.location);
            }
            variant.location = null;
            variant.texture = null;
            variant.image = null;
            variant.basePixels = null;
        }
        state.textures.clear();
    }

    /**
     * Resets a variant to its never-built state so textureFor can rebuild it on the next call.
     */
    private static void invalidateTexture(Minecraft minecraft, TextureVariant variant) {
        ResourceLocation location = variant.location;
        variant.location = null;
        variant.texture = null;
        variant.image = null;
        variant.basePixels = null;
        variant.loadAttempted = false;
        variant.lastLoadAttemptTick = Long.MIN_VALUE;
        if (location != null) {
            GENERATED_TEXTURES.remove(location);
            try {
                minecraft.getTextureManager().release(location);
            } catch (RuntimeException ignored) {
                // Releasing is best effort here.
            }
        }
    }

    /**
     * Returns 0 when there is no level or the entity is not loaded, so animationAge then counts
     * from zero.
     */
    private static int initialTickCount(ClientLevel level, int entityId) {
        Entity entity = level == null ? null : level.getEntity(entityId);
        return entity == null ? 0 : entity.tickCount;
    }

    /**
     * For a root, entityId equals rootEntityId. For a derived state, entityId is the derived
     * entity and rootEntityId points into ACTIVE. baseTickCount is the entity's tick count when
     * the state is created.
     */
    private static final class EffectState {
        private final ClientLevel level;
        private final long startedAt;
        private final int entityId;
        private final int rootEntityId;
        private final int baseTickCount;
        private final Map<ResourceLocation, TextureVariant> textures = new HashMap<>();

        private EffectState(ClientLevel level, long startedAt, int entityId, int rootEntityId) {
            this(level, startedAt, entityId, rootEntityId,
                    initialTickCount(level, entityId));
        }

        private EffectState(ClientLevel level, long startedAt, int entityId, int rootEntityId,
                            int baseTickCount) {
            this.level = level;
            this.startedAt = startedAt;
            this.entityId = entityId;
            this.rootEntityId = rootEntityId;
            this.baseTickCount = baseTickCount;
        }
    }

    /**
     * One grayscale copy of one source texture for one entity. location, texture, image and
     * basePixels are either all set by buildTexture or all cleared.
     */
    private static final class TextureVariant {
        private final ResourceLocation originalTexture;
        private ResourceLocation location;
        private DynamicTexture texture;
        private NativeImage image;
        private int[] basePixels;
        private int width;
        private int height;
        /**
         * Starting at Long.MIN_VALUE makes the first applyFrames call on a new variant always
         * redraw it.
         */
        private long lastAppliedTick = Long.MIN_VALUE;
        private long lastLoadAttemptTick = Long.MIN_VALUE;
        private boolean loadAttempted;

        private TextureVariant(ResourceLocation originalTexture) {
            this.originalTexture = originalTexture;
        }
    }

    /**
     * Linear interpolation from previous to target over transitionDuration ticks starting at
     * transitionTick. The result is held at target once progress reaches 1.
     */
    private static final class RenderMotion {
        private Vec3 previous;
        private Vec3 target;
        private long transitionTick;
        private int transitionDuration;

        private RenderMotion(Vec3 previous, Vec3 target,
                             long transitionTick, int transitionDuration) {
            this.previous = previous;
            this.target = target;
            this.transitionTick = transitionTick;
            // The duration is clamped to at least 1 so positionAt never divides by zero.
            this.transitionDuration = Math.max(1, transitionDuration);
        }

        private Vec3 positionAt(long now, float partialTick) {
            long elapsedTicks = Math.max(0L, now - transitionTick);
            double progress = Math.max(0.0D, Math.min(1.0D,
                    (double) (elapsedTicks + partialTick) / transitionDuration));
            return previous.lerp(target, progress);
        }
    }

    /**
     * Interpolates walk-animation position and speed between the last displayed and the latest
     * captured values, paced by the entity's time-step progress.
     */
    private static final class AnimationMotion {
        private float previousPosition;
        private float targetPosition;
        private float previousSpeed;
        private float targetSpeed;

        private AnimationMotion(float previousPosition, float targetPosition,
                                float previousSpeed, float targetSpeed) {
            this.previousPosition = previousPosition;
            this.targetPosition = targetPosition;
            this.previousSpeed = previousSpeed;
            this.targetSpeed = targetSpeed;
        }

        private float positionAt(long now, int entityId, float partialTick) {
            float progress = timeStepProgress(now, entityId, partialTick);
            return previousPosition + (targetPosition - previousPosition) * progress;
        }

        private float speedAt(long now, int entityId, float partialTick) {
            float progress = timeStepProgress(now, entityId, partialTick);
            return previousSpeed + (targetSpeed - previousSpeed) * progress;
        }
    }

    /**
     * NONE fills a stack slot for renders that made no swap, so begin and end calls stay paired
     * one to one.
     */
    private record RenderSwap(ResourceLocation location, AbstractTexture previous) {
        private static final RenderSwap NONE = new RenderSwap(null, null);
    }
}
