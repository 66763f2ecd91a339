// Stand-in for net.neoforged.neoforge.client.event.RegisterNamedRenderTypesEvent: named block/entity render type pairs.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterNamedRenderTypesEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, RenderTypeGroup> renderTypes = new LinkedHashMap<>();

    public void register(ResourceLocation key, RenderType blockRenderType, RenderType entityRenderType) {
        if (renderTypes.containsKey(key)) {
            throw new IllegalStateException("Duplicate named render type: " + key);
        }
        // Pairs stay in this event's private map, unlike NeoForge, where they become render types
        // that models can name.
        renderTypes.put(key, new RenderTypeGroup(blockRenderType, entityRenderType));
    }

    /** The block and entity render types registered under one name. */
    public record RenderTypeGroup(RenderType block, RenderType entity) {
    }
}
