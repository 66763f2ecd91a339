// Stand-in for net.minecraft.client.resources.model.ModelManager: baked models by id.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    public void register(ResourceLocation location, BakedModel model) {
        models.put(location, model);
    }

    /** The baked model with that id, or null. */
    public BakedModel getModel(ResourceLocation location) {
        // Unknown ids give null here; the game gives its missing model.
        return models.get(location);
    }
}
