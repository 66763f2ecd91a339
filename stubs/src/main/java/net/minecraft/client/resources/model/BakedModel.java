// Stand-in for net.minecraft.client.resources.model.BakedModel: a model as quads, culled by side or not.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
