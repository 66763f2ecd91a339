/*
 * Gathers the content registers and networking setup into one call that hands the same mod event
 * bus to each of them.
 */
package net.jalbelio.nera_jadis.registry;

import net.neoforged.bus.api.IEventBus;
import net.jalbelio.nera_jadis.network.ModNetworking;

/**
 * Registers all mod content and networking with the mod event bus.
 */
public final class ModRegistries {
    private ModRegistries() {
    }

    /**
     * Each line passes the bus to one helper, so dropping a line leaves that group of content or
     * networking unregistered.
     */
    public static void register(IEventBus modEventBus) {
        ModBlocks.register(modEventBus);
        ModBlockEntityTypes.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModParticleTypes.register(modEventBus);
        ModSounds.register(modEventBus);
        ModRecipeSerializers.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModNetworking.register(modEventBus);
    }
}
