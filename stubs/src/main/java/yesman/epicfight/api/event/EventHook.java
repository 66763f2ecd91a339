// Stand-in for yesman.epicfight.api.event.EventHook: an Epic Fight event that listeners register on.
package yesman.epicfight.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EventHook<E> {
    private final List<Consumer<E>> listeners = new ArrayList<>();

    public void registerEvent(Consumer<E> listener) {
        this.listeners.add(listener);
    }

    /** Gives the event to every listener, in registration order. */
    public void post(E event) {
        for (Consumer<E> listener : this.listeners) {
            listener.accept(event);
        }
    }
}
