// Stand-in for net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: adds the mods' key mappings to the options.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Adds each key mapping straight to the given options or the running client's options, and keeps
 * them in a list that can be read.
 */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    /** Registers into the running client's options. */
    public RegisterKeyMappingsEvent() {
        this(Minecraft.getInstance().options);
    }

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
        options.addKeyMapping(keyMapping);
    }

    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }
}
