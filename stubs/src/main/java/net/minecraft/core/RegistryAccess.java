// Stand-in for net.minecraft.core.RegistryAccess: the data-driven registries of a server (enchantments, ...).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Map<ResourceKey<?>, Holder.Reference<?>>> entries = new LinkedHashMap<>();

    /** Adds (or replaces) a data entry and gives its holder. */
    public <T> Holder.Reference<T> register(ResourceKey<? extends Registry<T>> registryKey, ResourceKey<T> key, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        entries.computeIfAbsent(registryKey, ignored -> new LinkedHashMap<>()).put(key, holder);
        return holder;
    }

    /**
     * This never throws: an unknown registry gives a lookup whose get is always empty, whereas
     * Minecraft's lookupOrThrow throws for a missing registry.
     */
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return registryKey;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                Map<ResourceKey<?>, Holder.Reference<?>> registry = entries.getOrDefault(registryKey, Map.of());
                return Optional.ofNullable((Holder.Reference<T>) registry.get(key));
            }
        };
    }
}
