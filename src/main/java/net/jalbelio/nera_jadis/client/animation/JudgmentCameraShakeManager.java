/*
 * Plays a timed camera shake on the client for each source player. start records the level and
 * game time under the source id. apply sums sine-based yaw, pitch and roll offsets from every
 * shake whose source is within 24 blocks of the camera. suppressLocalMovement zeroes the local
 * player's movement input while that player's own shake is running. Each shake lasts 40 game ticks
 * and is removed lazily once it is found expired, in another level, or without its source.
 */
package net.jalbelio.nera_jadis.client.animation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class JudgmentCameraShakeManager {
    private static final double EFFECT_RADIUS = 24.0;
    private static final float MAX_ANGLE = 6.0f;

    /**
     * Keyed by source entity id, so starting again for the same id restarts its timer.
     */
    private static final Map<Integer, ShakeStart> ACTIVE_SHAKES = new HashMap<>();

    private JudgmentCameraShakeManager() {
    }

    public static void start(int sourcePlayerId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            ACTIVE_SHAKES.put(sourcePlayerId,
                    new ShakeStart(minecraft.level, minecraft.level.getGameTime()));
        }
    }

    public static void stop(int sourcePlayerId) {
        ACTIVE_SHAKES.remove(sourcePlayerId);
    }

    public static void suppressLocalMovement() {
        Minecraft minecraft = Minecraft.getInstance();
        // Only a shake whose source is the local player blocks input, not one caused by a nearby
        // player.
        if (minecraft.level == null || minecraft.player == null
                || !isActive(minecraft.level, minecraft.player.getId())) {
            return;
        }

        minecraft.player.input.leftImpulse = 0.0f;
        minecraft.player.input.forwardImpulse = 0.0f;
        minecraft.player.input.jumping = false;
        minecraft.player.input.shiftKeyDown = false;
        minecraft.player.setSprinting(false);
    }

    public static void apply(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // With no level loaded, every stored shake is stale.
            ACTIVE_SHAKES.clear();
            return;
        }

        double yawOffset = 0.0;
        double pitchOffset = 0.0;
        double rollOffset = 0.0;

        Iterator<Map.Entry<Integer, ShakeStart>> iterator = ACTIVE_SHAKES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ShakeStart> entry = iterator.next();
            ShakeStart start = entry.getValue();
            // Reference comparison, so a shake started in a level object that has since been
            // replaced is discarded.
            if (start.level != minecraft.level) {
                iterator.remove();
                continue;
            }

            // Adding the partial tick makes the shake move smoothly between game ticks.
            double elapsed = minecraft.level.getGameTime() - start.gameTime + event.getPartialTick();
            if (elapsed < 0.0 || elapsed >= 40.0) {
                iterator.remove();
                continue;
            }

            Entity source = minecraft.level.getEntity(entry.getKey());
            if (source == null) {
                iterator.remove();
                continue;
            }

            double distance = event.getCamera().getPosition().distanceTo(source.position());
            if (distance >= EFFECT_RADIUS) {
                // An out-of-range shake keeps its entry, so it still applies if the camera moves
                // closer before it ends.
                continue;
            }

            // The shake fades in over 2 ticks and out over the last 4. For example, at 12 blocks
            // the distance factor is 0.5, and at elapsed 1 fadeIn is 0.5 and fadeOut is 1, so
            // strength is 6 × 0.5 × 0.5 = 1.5 degrees.
            double distanceFactor = 1.0 - distance / EFFECT_RADIUS;
            double fadeIn = Math.min(1.0, elapsed / 2.0);
            double fadeOut = Math.min(1.0, (40.0 - elapsed) / 4.0);
            double strength = MAX_ANGLE * distanceFactor * fadeIn * fadeOut;
            // Each axis uses its own frequency and phase so the axes do not move in step, and
            // offsets from overlapping shakes add together.
            yawOffset += Math.sin(elapsed * 2.85) * strength;
            pitchOffset += Math.sin(elapsed * 3.65 + 0.9) * strength * 0.8;
            rollOffset += Math.sin(elapsed * 4.55 + 1.7) * strength * 0.65;
        }

        event.setYaw(event.getYaw() + (float) yawOffset);
        event.setPitch(event.getPitch() + (float) pitchOffset);
        event.setRoll(event.getRoll() + (float) rollOffset);
    }

    private static boolean isActive(ClientLevel level, int playerId) {
        ShakeStart start = ACTIVE_SHAKES.get(playerId);
        if (start == null || start.level != level) {
            return false;
        }
        // Uses whole ticks without the partial tick. A negative elapsed value keeps the entry but
        // returns false.
        long elapsed = level.getGameTime() - start.gameTime;
        if (elapsed >= 40L) {
            ACTIVE_SHAKES.remove(playerId);
            return false;
        }
        return elapsed >= 0L;
    }

    private record ShakeStart(ClientLevel level, long gameTime) {
    }
}
