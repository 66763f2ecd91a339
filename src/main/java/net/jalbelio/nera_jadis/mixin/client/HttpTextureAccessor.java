/*
 * Gives read access, through a generated getter, to the private file field that HttpTexture holds.
 */
package net.jalbelio.nera_jadis.mixin.client;

import java.io.File;

import net.minecraft.client.renderer.texture.HttpTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(HttpTexture.class)
public interface HttpTextureAccessor {
    @Accessor("file")
    File neraJadis$getCacheFile();
}
