// Stand-in for net.minecraft.client.renderer.block.model.BlockElement: a box of a block model with its faces.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

public class BlockElement {
    /** Corners in pixels (0..16). */
    public final Vector3f from;
    public final Vector3f to;
    public final Map<Direction, BlockElementFace> faces;
    public final BlockElementRotation rotation;
    public final boolean shade;

    public BlockElement(Vector3f from, Vector3f to, Map<Direction, BlockElementFace> faces,
                        BlockElementRotation rotation, boolean shade) {
        this.from = from;
        this.to = to;
        this.faces = faces;
        this.rotation = rotation;
        this.shade = shade;
    }
}
