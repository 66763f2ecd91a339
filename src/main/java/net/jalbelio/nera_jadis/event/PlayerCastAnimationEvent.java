/*
 * A bus event carrying two int ids, a player id and an animation id, both fixed at construction
 * and read through the two accessors.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class PlayerCastAnimationEvent extends Event {
    private final int playerId;
    private final int animationId;

    public PlayerCastAnimationEvent(int playerId, int animationId) {
        this.playerId = playerId;
        this.animationId = animationId;
    }

    public int playerId() {
        return playerId;
    }

    public int animationId() {
        return animationId;
    }
}
