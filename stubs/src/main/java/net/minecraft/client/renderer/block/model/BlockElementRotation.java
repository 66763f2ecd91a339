// Stand-in for net.minecraft.client.renderer.block.model.BlockElementRotation: a turn of an element about one axis.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

/** origin in block units, angle in degrees. */
public record BlockElementRotation(Vector3f origin, Direction.Axis axis, float angle, boolean rescale) {
}
