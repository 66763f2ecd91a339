// Stand-in for net.minecraft.resources.ResourceKey: a typed key (registry id + entry id), interned.
package net.minecraft.resources;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** The key of an entry in the registry named by registryKey. */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        return intern(registryKey.location, location);
    }

    /** The key naming a registry itself (its parent is minecraft:root). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation registryName) {
        return intern(ResourceLocation.withDefaultNamespace("root"), registryName);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registryName, ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registryName + " / " + location,
                ignored -> new ResourceKey<>(registryName, location));
    }

    /**
     * Only the entry id is exposed; the real class also gives the registry name through
     * registry().
     */
    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registryName.equals(registryName) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registryName, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
