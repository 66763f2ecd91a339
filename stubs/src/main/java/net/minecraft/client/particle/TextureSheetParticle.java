// Stand-in for net.minecraft.client.particle.TextureSheetParticle: a quad particle showing one sprite of the particle atlas.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * With no sprite set, the UV getters give the whole 0..1 range in this stub, unlike Minecraft,
 * where they throw a NullPointerException.
 */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** The sprite for the current point of the particle's life. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    @Override
    protected float getU0() {
        return sprite == null ? 0.0F : sprite.getU0();
    }

    @Override
    protected float getU1() {
        return sprite == null ? 1.0F : sprite.getU1();
    }

    @Override
    protected float getV0() {
        return sprite == null ? 0.0F : sprite.getV0();
    }

    @Override
    protected float getV1() {
        return sprite == null ? 1.0F : sprite.getV1();
    }
}
