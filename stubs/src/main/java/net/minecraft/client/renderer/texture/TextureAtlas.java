// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas: an atlas texture and the particle atlas id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only its id: unlike Minecraft's atlas, it stitches no sprites and has no getSprite.
 */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_PARTICLES =
        ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private final ResourceLocation location;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }
}
