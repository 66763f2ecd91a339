// Stand-in for com.mojang.math.Transformation: an affine transform held as an org.joml matrix.
package com.mojang.math;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(new Matrix4f());

    private final Matrix4f matrix;

    public Transformation(Matrix4f matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    public static Transformation identity() {
        return IDENTITY;
    }

    public boolean isIdentity() {
        return (matrix.properties() & Matrix4f.PROPERTY_IDENTITY) != 0 || matrix.equals(new Matrix4f(), 1.0E-6F);
    }

    public Matrix4f getMatrix() {
        return new Matrix4f(matrix);
    }

    /** This transform applied after {@code other}'s: the matrix product this * other. */
    public Transformation compose(Transformation other) {
        return new Transformation(new Matrix4f(matrix).mul(other.matrix));
    }

    /** The face a direction turns into under this transform's rotation. */
    public Direction rotateTransform(Direction direction) {
        Vector4f normal = new Vector4f(direction.getStepX(), direction.getStepY(), direction.getStepZ(), 0.0F);
        matrix.transform(normal);
        return Direction.getNearest(normal.x(), normal.y(), normal.z());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Transformation that && matrix.equals(that.matrix);
    }

    @Override
    public int hashCode() {
        return matrix.hashCode();
    }
}
