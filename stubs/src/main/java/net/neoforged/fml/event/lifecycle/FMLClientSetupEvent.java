// Stand-in for net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: mod-bus client setup; work enqueued here runs after dispatch.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> queuedWork = new ArrayList<>();

    public void enqueueWork(Runnable work) {
        queuedWork.add(work);
    }

    /** Runs and clears the enqueued work; the loader calls this after posting the event. */
    public void runQueuedWork() {
        List<Runnable> work = new ArrayList<>(queuedWork);
        queuedWork.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
    }
}
