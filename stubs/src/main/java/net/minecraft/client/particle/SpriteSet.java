// Stand-in for net.minecraft.client.particle.SpriteSet: the sprites of one particle type.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The sprite for a point in a life: age 0 gives the first, age == lifetime the last. */
    TextureAtlasSprite get(int age, int lifetime);
}
