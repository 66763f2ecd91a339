// Stand-in for net.minecraft.client.renderer.block.model.BlockModel: bakes one element face into a quad.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The game bakes element faces in FaceBakery rather than in BlockModel; this static helper is the
 * stub's own short form of that step.
 */
public class BlockModel {
    private BlockModel() {
    }

    /**
     * The face's four corners (top-left, bottom-left, bottom-right, top-right as seen from outside), turned by the
     * element's rotation about its origin and then by the model state about the block centre; uvs from the face's
     * rectangle (or the element's bounds), turned by the face rotation and mapped onto the sprite.
     */
    public static BakedQuad bakeFace(BlockElement element, BlockElementFace face, TextureAtlasSprite sprite,
                                     Direction direction, ModelState modelState) {
        float minX = element.from.x() / 16.0F;
        float minY = element.from.y() / 16.0F;
        float minZ = element.from.z() / 16.0F;
        float maxX = element.to.x() / 16.0F;
        float maxY = element.to.y() / 16.0F;
        float maxZ = element.to.z() / 16.0F;
        float[][] corners = switch (direction) {
            case DOWN -> new float[][] {{minX, minY, maxZ}, {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}};
            case UP -> new float[][] {{minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}};
            case NORTH -> new float[][] {{maxX, maxY, minZ}, {maxX, minY, minZ}, {minX, minY, minZ}, {minX, maxY, minZ}};
            case SOUTH -> new float[][] {{minX, maxY, maxZ}, {minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}};
            case WEST -> new float[][] {{minX, maxY, minZ}, {minX, minY, minZ}, {minX, minY, maxZ}, {minX, maxY, maxZ}};
            case EAST -> new float[][] {{maxX, maxY, maxZ}, {maxX, minY, maxZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}};
        };
        Matrix4f elementMatrix = elementRotation(element.rotation);
        Matrix4f stateMatrix = modelState.getRotation().getMatrix();
        float[] positions = new float[12];
        for (int corner = 0; corner < 4; corner++) {
            Vector3f point = new Vector3f(corners[corner][0], corners[corner][1], corners[corner][2]);
            elementMatrix.transformPosition(point);
            point.sub(0.5F, 0.5F, 0.5F);
            stateMatrix.transformPosition(point);
            point.add(0.5F, 0.5F, 0.5F);
            positions[corner * 3] = point.x();
            positions[corner * 3 + 1] = point.y();
            positions[corner * 3 + 2] = point.z();
        }
        float[] rect = face.uv() != null && face.uv().uvs != null
            ? face.uv().uvs
            : defaultUvs(element, direction);
        float[][] cornerUvs = {{rect[0], rect[1]}, {rect[0], rect[3]}, {rect[2], rect[3]}, {rect[2], rect[1]}};
        // The model state's uv lock is never read, so uvs stay as written when the state rotates,
        // whereas the game re-maps locked faces to stay aligned with the world.
        int turns = face.uv() == null ? 0 : Math.floorMod(face.uv().rotation / 90, 4);
        float[] uvs = new float[8];
        for (int corner = 0; corner < 4; corner++) {
            float[] uv = cornerUvs[(corner + turns) % 4];
            // A null sprite gives plain 0..1 uvs here, where the game always bakes against a
            // sprite.
            uvs[corner * 2] = sprite == null ? uv[0] / 16.0F : sprite.getU(uv[0] / 16.0F);
            uvs[corner * 2 + 1] = sprite == null ? uv[1] / 16.0F : sprite.getV(uv[1] / 16.0F);
        }
        // Facing comes from turning the face direction by the state rotation, while the game
        // derives it from the baked corner positions.
        Direction facing = modelState.getRotation().rotateTransform(direction);
        return new BakedQuad(positions, uvs, face.tintIndex(), facing, sprite, element.shade);
    }

    private static Matrix4f elementRotation(BlockElementRotation rotation) {
        Matrix4f matrix = new Matrix4f();
        if (rotation == null || rotation.angle() == 0.0F) {
            return matrix;
        }
        float radians = (float) Math.toRadians(rotation.angle());
        Vector3f origin = rotation.origin();
        matrix.translate(origin);
        switch (rotation.axis()) {
            case X -> matrix.rotateX(radians);
            case Y -> matrix.rotateY(radians);
            case Z -> matrix.rotateZ(radians);
        }
        if (rotation.rescale()) {
            float stretch = 1.0F / (float) Math.cos(radians);
            switch (rotation.axis()) {
                case X -> matrix.scale(1.0F, stretch, stretch);
                case Y -> matrix.scale(stretch, 1.0F, stretch);
                case Z -> matrix.scale(stretch, stretch, 1.0F);
            }
        }
        matrix.translate(-origin.x(), -origin.y(), -origin.z());
        return matrix;
    }

    /** u0, v0, u1, v1 in pixels taken from where the face lies on the element. */
    private static float[] defaultUvs(BlockElement element, Direction direction) {
        Vector3f from = element.from;
        Vector3f to = element.to;
        return switch (direction) {
            case DOWN, UP -> new float[] {from.x(), from.z(), to.x(), to.z()};
            case NORTH, SOUTH -> new float[] {from.x(), 16.0F - to.y(), to.x(), 16.0F - from.y()};
            case WEST, EAST -> new float[] {from.z(), 16.0F - to.y(), to.z(), 16.0F - from.y()};
        };
    }
}
