// Stand-in for net.neoforged.neoforge.registries.RegisterEvent: posted on the mod bus once per registry; listeners create their entries in it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final MappedRegistry<?> registry;

    public <T> RegisterEvent(ResourceKey<? extends Registry<T>> registryKey, MappedRegistry<T> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Creates and adds the value if this event is for the given registry; otherwise does nothing. Returns the value or null. */
    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<? extends T> factory) {
        if (!registryKey.equals(key)) {
            return null;
        }
        T value = factory.get();
        ((MappedRegistry<T>) registry).register(id, value);
        return value;
    }
}
