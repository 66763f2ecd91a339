/*
 * Mod entry point. The constructor first registers the mod's registries on the mod event bus, then
 * calls ModEvents.register, in that order.
 */
package net.jalbelio.nera_jadis;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.jalbelio.nera_jadis.event.ModEvents;
import net.jalbelio.nera_jadis.registry.ModRegistries;

@Mod(NeraJadis.MOD_ID)
public final class NeraJadis {
    public static final String MOD_ID = "nera_jadis";

    public NeraJadis(IEventBus modEventBus) {
        ModRegistries.register(modEventBus);
        ModEvents.register();
    }

}
