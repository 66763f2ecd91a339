/*
 * Carries one visibility change between two entities: a host entity id, an attached entity id, and
 * whether the attached one is hidden. Its fields are set once in the constructor and only read
 * afterward.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class FateBondFusionVisibilityEvent extends Event {
	private final int hostId;
	private final int attachedId;
	private final boolean hidden;

	public FateBondFusionVisibilityEvent(int hostId, int attachedId, boolean hidden) {
		this.hostId = hostId;
		this.attachedId = attachedId;
		this.hidden = hidden;
	}

	public int hostId() {
		return hostId;
	}

	public int attachedId() {
		return attachedId;
	}

	public boolean hidden() {
		return hidden;
	}
}
