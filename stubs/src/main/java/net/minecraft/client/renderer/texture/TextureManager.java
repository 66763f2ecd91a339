// Stand-in for net.minecraft.client.renderer.texture.TextureManager: the textures by id (field byPath).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(location, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    /** The texture at the id; a SimpleTexture is made and kept when none is there yet. */
    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, SimpleTexture::new);
    }

    public AbstractTexture getTexture(ResourceLocation location, AbstractTexture defaultTexture) {
        return byPath.getOrDefault(location, defaultTexture);
    }

    public void release(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }

    /** The live map of textures (what the mod's accessor mixin reads as "byPath"). */
    public Map<ResourceLocation, AbstractTexture> getByPath() {
        return byPath;
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
