// Stand-in for net.minecraft.server.ServerAdvancementManager: the server's advancements, by id.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public void add(AdvancementHolder advancement) {
        advancements.put(advancement.id(), advancement);
    }

    /** The advancement with that id, or null. */
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
