// Stand-in for net.neoforged.neoforge.client.event.ModelEvent: model loading hooks (geometry loaders).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    /** Collects custom geometry loaders by their "loader" id. */
    public static class RegisterGeometryLoaders extends ModelEvent implements IModBusEvent {
        private final Map<ResourceLocation, IGeometryLoader<?>> loaders = new LinkedHashMap<>();

        public void register(ResourceLocation key, IGeometryLoader<?> loader) {
            if (loaders.containsKey(key)) {
                throw new IllegalStateException("Geometry loader already registered: " + key);
            }
            // Loaders stay in this event's own map, unlike NeoForge, where registering one reaches
            // the model loader.
            loaders.put(key, loader);
        }

    }
}
