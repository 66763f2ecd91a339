// Stand-in for net.neoforged.neoforge.registries.DeferredHolder: a registry entry known by id now, created when its RegisterEvent runs.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    /** Called when the entry is created during its RegisterEvent. */
    void bind(T created) {
        this.value = created;
    }

    @Override
    public T get() {
        // Only bind sets the value in this stub, while NeoForge's holder looks the id up in the
        // registry when first read.
        if (value == null) {
            throw new IllegalStateException("Registry entry not present yet: " + key.location());
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
