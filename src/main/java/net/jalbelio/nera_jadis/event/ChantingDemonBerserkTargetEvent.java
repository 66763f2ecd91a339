/*
 * Event that carries a single entity id, fixed at construction and read back through
 * targetEntityId.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class ChantingDemonBerserkTargetEvent extends Event {
    private final int targetEntityId;

    public ChantingDemonBerserkTargetEvent(int targetEntityId) {
        this.targetEntityId = targetEntityId;
    }

    public int targetEntityId() {
        return targetEntityId;
    }
}
