// Stand-in for net.minecraft.client.resources.model.BakedModel: a model as quads, culled by side or not.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

public interface BakedModel {
    /** The quads culled against the given side; null gives the quads never culled. */
    List<BakedQuad> getQuads(Direction side);
}
