// Stand-in for net.minecraft.client.renderer.block.model.BlockElementFace: one face of a model element.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

/** cullForDirection may be null (never culled); texture is a "#name" reference or a texture id. */
public record BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
}
