// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: mod-bus event where mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** A registrar for payloads; the argument is the network version (NeoForge passes the mod's version). */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
