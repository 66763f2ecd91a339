// Stand-in for net.neoforged.neoforge.client.model.IModelBuilder: collects baked quads into a model.
package net.neoforged.neoforge.client.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;

public interface IModelBuilder<T extends IModelBuilder<T>> {
    /**
     * Takes no settings, unlike NeoForge's of, which takes ambient occlusion, lighting,
     * transforms, overrides, particle and render types.
     */
    static Simple of() {
        return new Simple();
    }

    T addCulledFace(Direction facing, BakedQuad quad);

    T addUnculledFace(BakedQuad quad);

    BakedModel build();

    /** A builder making a SimpleBakedModel. */
    final class Simple implements IModelBuilder<Simple> {
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        @Override
        public Simple addCulledFace(Direction facing, BakedQuad quad) {
            culled.computeIfAbsent(facing, ignored -> new ArrayList<>()).add(quad);
            return this;
        }

        @Override
        public Simple addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
            return this;
        }

        @Override
        public BakedModel build() {
            return new SimpleBakedModel(unculled, culled);
        }
    }
}
