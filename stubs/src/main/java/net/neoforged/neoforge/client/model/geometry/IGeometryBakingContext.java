// Stand-in for net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext: what a model being baked knows.
package net.neoforged.neoforge.client.model.geometry;

import com.mojang.math.Transformation;

import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {
    String getModelName();

    boolean hasMaterial(String name);

    /** The material a texture reference ("#name" or an id) resolves to. */
    Material getMaterial(String name);

    /** The model's root transform ("transform" in the json); identity when none. */
    default Transformation getRootTransform() {
        return Transformation.identity();
    }
}
