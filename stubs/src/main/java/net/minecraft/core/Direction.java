// Stand-in for net.minecraft.core.Direction: the six block faces with their unit steps.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y),
    UP(0, 1, 0, Axis.Y),
    NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X),
    EAST(1, 0, 0, Axis.X);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;

    Direction(int stepX, int stepY, int stepZ, Axis axis) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The direction with this lower-case name, or null. */
    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.getName().equals(name)) {
                return direction;
            }
        }
        return null;
    }

    /** The direction whose step points most along the vector. */
    public static Direction getNearest(float x, float y, float z) {
        // For a zero vector every score is 0, so DOWN, first in order, wins here; Minecraft starts
        // its best score at Float.MIN_VALUE, which 0 never beats, and so returns NORTH.
        Direction best = NORTH;
        float bestDot = Float.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            float dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    /** The three axes. */
    public enum Axis {
        X,
        Y,
        Z;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The axis with this lower-case name, or null. */
        public static Axis byName(String name) {
            for (Axis axis : values()) {
                if (axis.getName().equals(name)) {
                    return axis;
                }
            }
            return null;
        }
    }

    /** Groups of directions. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)),
        VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
