/*
 * Event-bus event pairing an int player id with a charging flag; both are set at construction and
 * only read afterwards.
 */
package net.jalbelio.nera_jadis.event;

import net.neoforged.bus.api.Event;

public final class SkySpearChargeStateEvent extends Event {
    private final int playerId;
    private final boolean charging;

    public SkySpearChargeStateEvent(int playerId, boolean charging) {
        this.playerId = playerId;
        this.charging = charging;
    }

    public int playerId() {
        return playerId;
    }

    public boolean charging() {
        return charging;
    }
}
