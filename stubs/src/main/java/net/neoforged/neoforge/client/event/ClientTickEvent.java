// Stand-in for net.neoforged.neoforge.client.event.ClientTickEvent: posted before and after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Posted at the start of the client tick. */
    public static class Pre extends ClientTickEvent {
        public Pre() {
        }
    }

    /** Posted at the end of the client tick. */
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
