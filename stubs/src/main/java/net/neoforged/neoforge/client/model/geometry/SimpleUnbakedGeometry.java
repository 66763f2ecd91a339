// Stand-in for net.neoforged.neoforge.client.model.geometry.SimpleUnbakedGeometry: geometry baked by adding quads.
package net.neoforged.neoforge.client.model.geometry;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.neoforged.neoforge.client.model.IModelBuilder;

public abstract class SimpleUnbakedGeometry<T extends SimpleUnbakedGeometry<T>> implements IUnbakedGeometry<T> {
    /** Collects the quads from addQuads into a simple baked model. */
    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker,
                           Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState) {
        // NeoForge's bake first applies the root transform and sets the particle sprite and render
        // types from the context; this stub skips all of these.
        IModelBuilder.Simple builder = IModelBuilder.of();
        addQuads(context, builder, baker, spriteGetter, modelState);
        return builder.build();
    }

    protected abstract void addQuads(IGeometryBakingContext owner, IModelBuilder<?> modelBuilder, ModelBaker baker,
                                     Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelTransform);
}
