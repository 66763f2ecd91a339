// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture: packing of the hurt/white overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No white flash (u 0) and no red hurt tint (v 10). */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    /** u in the low 16 bits, v in the high 16 bits. */
    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
