// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture: a texture made from an in-memory image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private int uploadCount;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    /** Sends the image to the GPU (counted only). */
    public void upload() {
        if (pixels != null) {
            uploadCount++;
        }
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
