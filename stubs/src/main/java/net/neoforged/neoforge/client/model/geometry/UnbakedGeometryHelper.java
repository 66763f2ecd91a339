// Stand-in for net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper: helpers for baking geometry.
package net.neoforged.neoforge.client.model.geometry;

import com.mojang.math.Transformation;

import net.minecraft.client.resources.model.ModelState;

public final class UnbakedGeometryHelper {
    private UnbakedGeometryHelper() {
    }

    /** A state whose rotation is the state's rotation applied after the root transform. */
    public static ModelState composeRootTransformIntoModelState(ModelState modelState, Transformation rootTransform) {
        Transformation composed = modelState.getRotation().compose(rootTransform);
        boolean uvLocked = modelState.isUvLocked();
        return new ModelState() {
            @Override
            public Transformation getRotation() {
                return composed;
            }

            @Override
            public boolean isUvLocked() {
                return uvLocked;
            }
        };
    }
}
