// Stand-in for net.minecraft.world.phys.shapes.VoxelShape: a block's solid part, here one box in block space or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    /** The box in block-local coordinates (0..1); an empty shape has none. */
    public AABB bounds() {
        if (box == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return box;
    }

    /** The box moved into the world at the block corner. */
    public AABB moveBounds(double x, double y, double z) {
        return bounds().move(x, y, z);
    }
}
