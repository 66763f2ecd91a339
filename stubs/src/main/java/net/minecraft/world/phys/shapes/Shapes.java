// Stand-in for net.minecraft.world.phys.shapes.Shapes: the full-block and empty shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/**
 * Offers only the full cube and the empty shape, unlike Minecraft's Shapes.
 */
public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
    private static final VoxelShape EMPTY = new VoxelShape(null);

    private Shapes() {
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }
}
