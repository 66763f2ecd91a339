// Stand-in for net.neoforged.neoforge.registries.DeferredRegister: collects a mod's entries (id + factory) and creates them on RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registeredOnBus;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * NeoForge also has an overload taking a function of the entry's id; this stub has only the
     * supplier form.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(id);
        addEntry(holder, factory);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceLocation id) {
        return DeferredHolder.create(registryKey, id);
    }

    protected void addEntry(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> factory) {
        // This stub refuses new entries once the register is on a bus, while NeoForge refuses them
        // only after its RegisterEvent has fired.
        if (registeredOnBus) {
            throw new IllegalStateException("Cannot add entries to a DeferredRegister after it was put on the bus");
        }
        for (DeferredHolder<T, ? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(holder.getId())) {
                throw new IllegalArgumentException("Duplicate registration " + holder.getId());
            }
        }
        entries.put(holder, factory);
    }

    /** Listens for the RegisterEvent of this register's registry on the given (mod) bus. */
    public void register(IEventBus bus) {
        if (registeredOnBus) {
            throw new IllegalStateException("DeferredRegister for " + namespace + " was already put on a bus");
        }
        registeredOnBus = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            createEntry(event, entry.getKey(), entry.getValue());
        }
    }

    private <I extends T> void createEntry(RegisterEvent event, DeferredHolder<T, I> holder, Supplier<? extends T> factory) {
        @SuppressWarnings("unchecked")
        I value = (I) event.register(registryKey, holder.getId(), factory);
        holder.bind(value);
    }

    /** A DeferredRegister for items whose register methods hand back DeferredItem. */
    public static class Items extends DeferredRegister<Item> {
        /**
         * Only the plain register exists here, while NeoForge's Items also offers registerItem and
         * registerSimpleItem.
         */
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            return (DeferredItem<I>) super.register(name, factory);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceLocation id) {
            return DeferredItem.createItem(id);
        }
    }

    /** A DeferredRegister for blocks whose register methods hand back DeferredBlock. */
    public static class Blocks extends DeferredRegister<Block> {
        /**
         * Only the plain register exists here, while NeoForge's Blocks also offers registerBlock
         * and registerSimpleBlock.
         */
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> factory) {
            return (DeferredBlock<B>) super.register(name, factory);
        }

        @Override
        protected <B extends Block> DeferredHolder<Block, B> createHolder(ResourceLocation id) {
            return DeferredBlock.createBlock(id);
        }
    }
}
