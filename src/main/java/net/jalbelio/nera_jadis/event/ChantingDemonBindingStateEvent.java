/*
 * An event that carries a player's entity ID and whether that player's demon binding is active. It
 * only stores and returns these two values.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class ChantingDemonBindingStateEvent extends Event {
    private final int playerEntityId;
    private final boolean active;

    public ChantingDemonBindingStateEvent(int playerEntityId, boolean active) {
        this.playerEntityId = playerEntityId;
        this.active = active;
    }

    public int playerEntityId() {
        return playerEntityId;
    }

    public boolean active() {
        return active;
    }
}
