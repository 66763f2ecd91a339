/*
 * Immutable NeoForge bus event carrying a player's entity id, an ultimate phase number and a
 * duration in ticks; all three are fixed at construction.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class ChantingDemonUltimateStateEvent extends Event {
    /**
     * The entity's numeric id, not its UUID.
     */
    private final int playerEntityId;
    private final int phase;
    private final int durationTicks;

    public ChantingDemonUltimateStateEvent(int playerEntityId, int phase, int durationTicks) {
        this.playerEntityId = playerEntityId;
        this.phase = phase;
        this.durationTicks = durationTicks;
    }

    public int playerEntityId() {
        return playerEntityId;
    }

    public int phase() {
        return phase;
    }

    public int durationTicks() {
        return durationTicks;
    }
}
