// Stand-in for net.minecraft.client.renderer.block.model.BakedQuad: four baked vertices (position and atlas uv).
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    private final float[] positions;
    private final float[] uvs;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;

    /** positions: 4 x (x, y, z) in block units; uvs: 4 x (u, v) on the atlas. */
    public BakedQuad(float[] positions, float[] uvs, int tintIndex, Direction direction, TextureAtlasSprite sprite,
                     boolean shade) {
        this.positions = positions.clone();
        this.uvs = uvs.clone();
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public Direction getDirection() {
        return direction;
    }
}
