/*
 * Event carrying a single int player id, set at construction and read through playerId().
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class JudgmentSkillsCanceledEvent extends Event {
	private final int playerId;

	public JudgmentSkillsCanceledEvent(int playerId) {
		this.playerId = playerId;
	}

	public int playerId() {
		return this.playerId;
	}
}
