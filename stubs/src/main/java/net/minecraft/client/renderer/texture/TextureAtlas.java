// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas: an atlas texture and the well-known atlas ids.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES =
        ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    /** The sprite with that name; one covering its own whole texture is made on first request. */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, key -> new TextureAtlasSprite(location, key, 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
