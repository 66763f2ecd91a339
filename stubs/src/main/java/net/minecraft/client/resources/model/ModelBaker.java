// Stand-in for net.minecraft.client.resources.model.ModelBaker: bakes other models by id during model loading.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public interface ModelBaker {
    /** The baked model with that id under the given state, or null if there is none. */
    BakedModel bake(ResourceLocation location, ModelState state);
}
