/*
 * Exposes TextureManager's private byPath map, which pairs resource locations with their textures;
 * the accessor returns the field's own map, not a copy.
 */
package net.jalbelio.nera_jadis.mixin.client;

import java.util.Map;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TextureManager.class)
public interface TextureManagerAccessor {
    @Accessor("byPath")
    Map<ResourceLocation, AbstractTexture> neraJadis$getByPath();
}
