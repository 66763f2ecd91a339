// Stand-in for net.minecraft.client.renderer.block.model.BlockFaceUV: a face's texture rectangle (pixels) and turn.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    /** u0, v0, u1, v1 in texture pixels (0..16), or null to take them from the element's bounds. */
    public float[] uvs;
    public final int rotation;

    public BlockFaceUV(float[] uvs, int rotation) {
        this.uvs = uvs;
        this.rotation = rotation;
    }
}
