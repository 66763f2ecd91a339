// Stand-in for net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: collects the mod's key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
    }

    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }
}
