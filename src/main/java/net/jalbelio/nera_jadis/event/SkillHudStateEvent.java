/*
 * Wraps one skill HUD state payload in an event-bus event so listeners can read it through
 * payload(); it holds nothing else.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;

public final class SkillHudStateEvent extends Event {
    private final SkillHudStatePayload payload;

    public SkillHudStateEvent(SkillHudStatePayload payload) {
        this.payload = payload;
    }

    public SkillHudStatePayload payload() {
        return payload;
    }
}
