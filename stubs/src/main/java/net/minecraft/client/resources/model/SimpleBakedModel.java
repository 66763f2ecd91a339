// Stand-in for net.minecraft.client.resources.model.SimpleBakedModel: fixed lists of unculled and culled quads.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

/**
 * Keeps copied quads only, while Minecraft's also has getQuads, a particle icon and lighting
 * flags.
 */
public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculledFaces;
    private final Map<Direction, List<BakedQuad>> culledFaces;

    public SimpleBakedModel(List<BakedQuad> unculledFaces, Map<Direction, List<BakedQuad>> culledFaces) {
        this.unculledFaces = List.copyOf(unculledFaces);
        this.culledFaces = new EnumMap<>(Direction.class);
        culledFaces.forEach((side, quads) -> this.culledFaces.put(side, List.copyOf(quads)));
    }
}
