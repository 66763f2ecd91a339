/*
 * Immutable NeoForge bus event carrying a host entity id, whether the fusion is active, and a
 * fused name; all three are fixed at construction.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class FateBondFusionStateEvent extends Event {
    private final int hostId;
    private final boolean active;
    /**
     * Stored as given, with no null check.
     */
    private final String fusedName;

    public FateBondFusionStateEvent(int hostId, boolean active, String fusedName) {
        this.hostId = hostId;
        this.active = active;
        this.fusedName = fusedName;
    }

    public int hostId() {
        return hostId;
    }

    public boolean active() {
        return active;
    }

    public String fusedName() {
        return fusedName;
    }
}
