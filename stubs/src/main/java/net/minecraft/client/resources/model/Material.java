// Stand-in for net.minecraft.client.resources.model.Material: a texture id on a given atlas.
package net.minecraft.client.resources.model;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's Material, it has no atlasLocation() or sprite(), so only the texture id can
 * be read.
 */
public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Material that && atlasLocation.equals(that.atlasLocation)
            && texture.equals(that.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(atlasLocation, texture);
    }

    @Override
    public String toString() {
        return "Material{atlas=" + atlasLocation + ", texture=" + texture + "}";
    }
}
