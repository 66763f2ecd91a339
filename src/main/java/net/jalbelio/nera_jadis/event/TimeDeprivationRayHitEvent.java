/*
 * Bus event carrying one integer entity id, fixed at construction and read back through entityId.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class TimeDeprivationRayHitEvent extends Event {
    private final int entityId;

    public TimeDeprivationRayHitEvent(int entityId) {
        this.entityId = entityId;
    }

    public int entityId() {
        return entityId;
    }
}
