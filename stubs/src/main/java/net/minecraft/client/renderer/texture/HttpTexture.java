// Stand-in for net.minecraft.client.renderer.texture.HttpTexture: a downloaded skin texture with its cache file.
package net.minecraft.client.renderer.texture;

import java.io.File;

import net.minecraft.resources.ResourceLocation;

public class HttpTexture extends SimpleTexture {
    private final File file;
    private final String urlString;

    public HttpTexture(File file, String urlString, ResourceLocation fallback) {
        super(fallback);
        this.file = file;
        this.urlString = urlString;
    }
}
