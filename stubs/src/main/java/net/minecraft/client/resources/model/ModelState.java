// Stand-in for net.minecraft.client.resources.model.ModelState: the rotation a model is baked with.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

public interface ModelState {
    ModelState IDENTITY = new ModelState() {
    };

    default Transformation getRotation() {
        return Transformation.identity();
    }

    default boolean isUvLocked() {
        return false;
    }

    static ModelState of(Transformation rotation) {
        return new ModelState() {
            @Override
            public Transformation getRotation() {
                return rotation;
            }
        };
    }
}
