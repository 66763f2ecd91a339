/*
 * Client-side record of which players are bound, keyed by entity id. setActive turns binding on or
 * off. For the local player it also saves the position and gravity flag at binding time and
 * restores the flag on release. suppressLocalMovement zeroes the bound local player's inputs and
 * horizontal motion and pins them to the saved X and Z while still letting them fall. clear drops
 * all three collections at once.
 */
package net.jalbelio.nera_jadis.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ChantingDemonBindingClientState {
    private static final Set<Integer> ACTIVE_PLAYERS = new HashSet<>();
    private static final Map<Integer, Vec3> LOCAL_LOCK_POSITIONS = new HashMap<>();
    private static final Map<Integer, Boolean> LOCAL_NO_GRAVITY = new HashMap<>();

    private ChantingDemonBindingClientState() {
    }

    public static void setActive(int playerEntityId, boolean active) {
        if (active) {
            ACTIVE_PLAYERS.add(playerEntityId);
            Minecraft minecraft = Minecraft.getInstance();
            // Other players are only marked active. A lock position and gravity flag are kept only
            // for the local player.
            if (minecraft.player == null || minecraft.player.getId() != playerEntityId) {
                return;
            }

            LOCAL_LOCK_POSITIONS.put(playerEntityId, minecraft.player.position());
            LOCAL_NO_GRAVITY.put(playerEntityId, minecraft.player.isNoGravity());
            // Gravity is forced on so a bound player cannot hover. The saved flag is put back on
            // release.
            minecraft.player.setNoGravity(false);
            return;
        }

        ACTIVE_PLAYERS.remove(playerEntityId);
        LOCAL_LOCK_POSITIONS.remove(playerEntityId);
        Minecraft minecraft = Minecraft.getInstance();
        // The flag is restored only if one was saved and the id still belongs to the local player.
        // Otherwise the saved value is simply discarded.
        Boolean originalNoGravity = LOCAL_NO_GRAVITY.remove(playerEntityId);
        if (originalNoGravity != null && minecraft.player != null && minecraft.player.getId() == playerEntityId) {
            minecraft.player.setNoGravity(originalNoGravity);
        }
    }

    public static void suppressLocalMovement() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !ACTIVE_PLAYERS.contains(minecraft.player.getId())) {
            return;
        }

        minecraft.player.input.leftImpulse = 0.0F;
        minecraft.player.input.forwardImpulse = 0.0F;
        minecraft.player.input.jumping = false;
        minecraft.player.input.shiftKeyDown = false;
        minecraft.player.setSprinting(false);
        minecraft.player.setNoGravity(false);

        Vec3 motion = minecraft.player.getDeltaMovement();
        // Upward speed is clamped to zero but falling is kept. A y of 0.4 becomes 0, while -0.2
        // stays -0.2.
        minecraft.player.setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);
        Vec3 lockPosition = LOCAL_LOCK_POSITIONS.get(minecraft.player.getId());
        if (lockPosition != null) {
            // Only X and Z snap back to the lock point. Y keeps the current value so the player
            // can land.
            minecraft.player.setPos(lockPosition.x, minecraft.player.getY(), lockPosition.z);
        }
    }

    /**
     * The local player's gravity flag is not restored here; the saved values are only forgotten.
     */
    public static void clear() {
        ACTIVE_PLAYERS.clear();
        LOCAL_LOCK_POSITIONS.clear();
        LOCAL_NO_GRAVITY.clear();
    }
}
