/*
 * Tracks, on the client, the box-shaped zones around nearby magic-circle entities where time is
 * frozen, and answers whether the local player, particles or other entities are frozen. tick
 * rebuilds the zone list and caster ids, locks the player's hotbar slot while frozen, and drives a
 * post-processing shader whose strength fades over about one second. isEntityFrozen captures an
 * entity's position and rotations the first time it is found inside a zone and reapplies them on
 * each later call, so it stays still until it leaves. tick also drops captures whose entity is
 * gone or outside every zone. All state lives in static fields with no locking.
 */
package net.jalbelio.nera_jadis.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.client.particle.TimeDomainChargeParticle;
import net.jalbelio.nera_jadis.entity.TimeDomainMagicCircleEntity;

public final class TimeDomainClientState {
    /**
     * Each zone spans 28 blocks on X and Z centred on the circle, and runs from 3 below to 10
     * above it, so it is 13 blocks tall.
     */
    private static final double HALF_WIDTH = 14;
    private static final double LOWER_HEIGHT = 3;
    private static final double UPPER_HEIGHT = 10;
    /**
     * Only circles within 64 blocks of the player's bounding box become zones, so farther circles
     * freeze nothing on this client.
     */
    private static final double SEARCH_RADIUS = 64;
    /**
     * The time for a full fade from 0 to 1 or back, in nanoseconds.
     */
    private static final long VISUAL_TRANSITION_NANOS = 1_000_000_000L;
    private static final ResourceLocation TIME_DOMAIN_EFFECT = ResourceLocation.fromNamespaceAndPath(
            "nera_jadis", "shaders/post/time_domain.json");

    /**
     * Null while no world is loaded, and the freezing queries return false while it is null.
     */
    private static ClientLevel level;
    private static List<AABB> domains = List.of();
    /**
     * Entities that cast an active circle; no zone freezes them.
     */
    private static Set<Integer> casterEntityIds = Set.of();
    private static final Map<Integer, FrozenEntitySnapshot> frozenEntities = new HashMap<>();
    private static boolean localPlayerInside;
    /**
     * Slot captured when the local player becomes frozen, or -1 when the player is not frozen.
     */
    private static int frozenSelectedSlot = -1;
    private static boolean visualTarget;
    /**
     * Shader fade amount, kept in [0, 1] and moved toward visualTarget by advanceVisualClock.
     */
    private static float visualStrength;
    /**
     * Zero means the clock is unset, and the next advance only records the current time.
     */
    private static long visualClockNanos;

    private TimeDomainClientState() {
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel currentLevel = minecraft.level;
        Player player = minecraft.player;
        // Leaving the world clears everything, including the shader and the captures, so nothing
        // carries over into the next world.
        if (currentLevel == null || player == null) {
            resetVisualState(minecraft);
            level = null;
            domains = List.of();
            casterEntityIds = Set.of();
            localPlayerInside = false;
            frozenSelectedSlot = -1;
            frozenEntities.clear();
            return;
        }
        level = currentLevel;

        AABB search = player.getBoundingBox().inflate(SEARCH_RADIUS);
        List<AABB> activeDomains = new ArrayList<>();
        Set<Integer> activeCasterIds = new HashSet<>();
        for (TimeDomainMagicCircleEntity circle : currentLevel.getEntitiesOfClass(
                TimeDomainMagicCircleEntity.class, search)) {
            // A disappearing circle stops freezing at once, even though the entity is still
            // present.
            if (circle.getPhase() == TimeDomainMagicCircleEntity.DISAPPEARING) {
                continue;
            }
            activeDomains.add(new AABB(
                    circle.getX() - HALF_WIDTH,
                    circle.getY() - LOWER_HEIGHT,
                    circle.getZ() - HALF_WIDTH,
                    circle.getX() + HALF_WIDTH,
                    circle.getY() + UPPER_HEIGHT,
                    circle.getZ() + HALF_WIDTH));
            // A negative id means the circle has no caster.
            if (circle.getCasterEntityId() >= 0) {
                activeCasterIds.add(circle.getCasterEntityId());
            }
        }
        // Immutable copies replace the old sets whole, so queries between ticks always see one
        // complete tick's result.
        domains = List.copyOf(activeDomains);
        casterEntityIds = Set.copyOf(activeCasterIds);

        localPlayerInside = false;
        for (AABB domain : domains) {
            if (domain.intersects(player.getBoundingBox())) {
                localPlayerInside = true;
                break;
            }
        }

        // On the first frozen tick the current slot is recorded, and on later ticks it is forced
        // back, so any hotbar change is undone each tick.
        if (!isLocalPlayerFrozen()) {
            frozenSelectedSlot = -1;
        } else if (frozenSelectedSlot < 0) {
            frozenSelectedSlot = player.getInventory().selected;
        } else {
            player.getInventory().selected = frozenSelectedSlot;
        }

        // The fade target follows being inside a zone, even for a caster, while freezing does not.
        visualTarget = localPlayerInside;
        advanceVisualClock();
        syncVisualEffectLifecycle(minecraft);

        // Pruning here also covers entities that are no longer queried, which would otherwise keep
        // their capture indefinitely.
        frozenEntities.entrySet().removeIf(entry -> {
            Entity entity = currentLevel.getEntity(entry.getKey());
            return entity == null || !isInsideAnyDomain(entity, entry.getValue());
        });
    }

    public static boolean isLocalPlayerInside() {
        return localPlayerInside;
    }

    public static boolean isLocalPlayerCaster() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && casterEntityIds.contains(minecraft.player.getId());
    }

    public static boolean isLocalPlayerFrozen() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && localPlayerInside
                && !casterEntityIds.contains(minecraft.player.getId());
    }

    public static void applyVisualEffect() {
        if (level == null) {
            return;
        }
        // Advancing the clock here as well as in tick lets the fade move on every call, not only
        // once per tick.
        advanceVisualClock();

        Minecraft minecraft = Minecraft.getInstance();
        PostChain effect = minecraft.gameRenderer.currentEffect();
        // The uniforms are set only when the loaded effect is this one, matched by name, so any
        // other active effect is left alone.
        if (effect == null || !TIME_DOMAIN_EFFECT.toString().equals(effect.getName())) {
            return;
        }
        effect.setUniform("TimeDomainProgress", visualStrength);
        // 0 while fading in and 1 while fading out, so the shader can tell the two directions
        // apart at the same strength.
        effect.setUniform("TimeDomainExit", visualTarget ? 0.0F : 1.0F);
    }

    private static void advanceVisualClock() {
        long now = System.nanoTime();
        if (visualClockNanos == 0L) {
            visualClockNanos = now;
            return;
        }

        // Negative elapsed time is clamped to 0, so the fade never moves backward.
        long elapsed = Math.max(0L, now - visualClockNanos);
        visualClockNanos = now;
        // The step is capped at 0.1, so a 3 s pause moves the fade by only 0.1, while a normal 50
        // ms gap gives a step of 0.05.
        float step = (float) Math.min(0.1D, elapsed / (double) VISUAL_TRANSITION_NANOS);
        if (visualTarget) {
            visualStrength = Math.min(1.0F, visualStrength + step);
        } else {
            visualStrength = Math.max(0.0F, visualStrength - step);
        }
    }

    private static void syncVisualEffectLifecycle(Minecraft minecraft) {
        PostChain effect = minecraft.gameRenderer.currentEffect();
        boolean ours = effect != null && TIME_DOMAIN_EFFECT.toString().equals(effect.getName());
        // Once the target is off and the fade has reached 0, the effect is shut down. Otherwise it
        // is loaded if missing, so it stays on through the fade-out.
        if (!visualTarget && !(visualStrength > 0.0F)) {
            if (ours) {
                minecraft.gameRenderer.shutdownEffect();
            }
            return;
        }
        if (!ours) {
            minecraft.gameRenderer.loadEffect(TIME_DOMAIN_EFFECT);
        }
    }

    private static void resetVisualState(Minecraft minecraft) {
        PostChain current = minecraft.gameRenderer.currentEffect();
        if (current != null && TIME_DOMAIN_EFFECT.toString().equals(current.getName())) {
            minecraft.gameRenderer.shutdownEffect();
        }
        localPlayerInside = false;
        visualTarget = false;
        visualStrength = 0.0F;
        visualClockNanos = 0L;
    }

    public static boolean isFrozen(Particle particle) {
        // Charge particles are never frozen, so they keep animating inside a zone.
        if (particle instanceof TimeDomainChargeParticle) {
            return false;
        }
        if (level == null || domains.isEmpty()) {
            return false;
        }
        // Particles with infinite bounds would intersect every domain, so test their position instead.
        AABB particleBounds = particle.getBoundingBox();
        if (particleBounds.equals(AABB.INFINITE)) {
            Vec3 position = particle.getPos();
            for (AABB domain : domains) {
                if (domain.contains(position)) {
                    return true;
                }
            }
            return false;
        }
        for (AABB domain : domains) {
            if (domain.intersects(particleBounds)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEntityFrozen(Entity entity) {
        // Each path that does not freeze removes the capture, so a later re-entry captures fresh
        // state.
        if (level == null || domains.isEmpty() || entity instanceof TimeDomainMagicCircleEntity) {
            frozenEntities.remove(entity.getId());
            return false;
        }
        if (casterEntityIds.contains(entity.getId())) {
            frozenEntities.remove(entity.getId());
            return false;
        }

        FrozenEntitySnapshot snapshot = frozenEntities.get(entity.getId());
        // With a capture, the entity also counts as inside when the captured position lies in a
        // zone, even if its box has been moved out.
        if (!isInsideAnyDomain(entity, snapshot)) {
            frozenEntities.remove(entity.getId());
            return false;
        }
        if (snapshot == null) {
            // Capture the entity's state at the moment freezing begins.
            snapshot = new FrozenEntitySnapshot(entity);
            frozenEntities.put(entity.getId(), snapshot);
        }
        // Reapplied on every call, which undoes any movement since the capture.
        snapshot.apply(entity);
        return true;
    }

    private static boolean isInsideAnyDomain(Entity entity, FrozenEntitySnapshot snapshot) {
        for (AABB domain : domains) {
            if (domain.intersects(entity.getBoundingBox())
                    || (snapshot != null && domain.contains(snapshot.position))) {
                return true;
            }
        }
        return false;
    }

    private static final class FrozenEntitySnapshot {
        private final Vec3 position;
        private final float yRot;
        private final float xRot;
        private final float headRot;
        private final float bodyRot;

        private FrozenEntitySnapshot(Entity entity) {
            this.position = entity.position();
            this.yRot = entity.getYRot();
            this.xRot = entity.getXRot();
            // Non-living entities have no separate head or body rotation, so yaw is stored for
            // both.
            if (entity instanceof LivingEntity living) {
                this.headRot = living.getYHeadRot();
                this.bodyRot = living.yBodyRot;
            } else {
                this.headRot = yRot;
                this.bodyRot = yRot;
            }
        }

        private void apply(Entity entity) {
            entity.setPos(position);
            entity.setYRot(yRot);
            entity.setXRot(xRot);
            if (entity instanceof LivingEntity living) {
                // Replacing the pending interpolation target with the captured pose keeps a queued
                // position or rotation from moving the entity away again.
                living.lerpTo(position.x, position.y, position.z, yRot, xRot, 0);
                living.lerpHeadTo(headRot, 0);
                living.setYHeadRot(headRot);
                living.setYBodyRot(bodyRot);
            }
            // Making the previous position and rotation equal to the current ones removes render
            // interpolation, so the entity does not slide between frames. The head and body
            // previous values are then set separately.
            entity.setOldPosAndRot();
            if (entity instanceof LivingEntity living) {
                living.yHeadRotO = headRot;
                living.yBodyRotO = bodyRot;
            }
        }
    }
}
