/*
 * Carries one palette toggle between two entities: a host entity id, an attached entity id, and
 * whether the palette is active. Its values are fixed at construction and exposed through
 * read-only accessors.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class FateBondSkinPaletteEvent extends Event {
	private final int hostId;
	private final int attachedId;
	private final boolean active;

	public FateBondSkinPaletteEvent(int hostId, int attachedId, boolean active) {
		this.hostId = hostId;
		this.attachedId = attachedId;
		this.active = active;
	}

	public int hostId() {
		return hostId;
	}

	public int attachedId() {
		return attachedId;
	}

	public boolean active() {
		return active;
	}
}
