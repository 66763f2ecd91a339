// Stand-in for net.minecraft.client.renderer.LightTexture: packing of block and sky light levels into one int.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);
    public static final int FULL_SKY = pack(0, 15);

    private LightTexture() {}

    /** Block light in bits 4-7, sky light in bits 20-23. */
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
