// Stand-in for net.minecraft.world.phys.AABB: an immutable axis-aligned box.
package net.minecraft.world.phys;

/**
 * Keeps the building, moving, growing and containment tests of Minecraft's AABB, but few of its
 * other methods, such as deflate or clip for ray tests.
 */
public class AABB {
    public static final AABB INFINITE = new AABB(
            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /** Corners may come in any order; they are sorted. */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(Vec3 offset) {
        return move(offset.x, offset.y, offset.z);
    }

    /** Grows the box on the side the vector points to, so it covers the swept path. */
    public AABB expandTowards(Vec3 direction) {
        double x1 = minX;
        double y1 = minY;
        double z1 = minZ;
        double x2 = maxX;
        double y2 = maxY;
        double z2 = maxZ;
        if (direction.x < 0) {
            x1 += direction.x;
        } else {
            x2 += direction.x;
        }
        if (direction.y < 0) {
            y1 += direction.y;
        } else {
            y2 += direction.y;
        }
        if (direction.z < 0) {
            z1 += direction.z;
        } else {
            z2 += direction.z;
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) * 0.5D, (minY + maxY) * 0.5D, (minZ + maxZ) * 0.5D);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 point) {
        return contains(point.x, point.y, point.z);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean intersects(AABB other) {
        return intersects(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AABB box)) {
            return false;
        }
        return Double.compare(box.minX, minX) == 0 && Double.compare(box.minY, minY) == 0
                && Double.compare(box.minZ, minZ) == 0 && Double.compare(box.maxX, maxX) == 0
                && Double.compare(box.maxY, maxY) == 0 && Double.compare(box.maxZ, maxZ) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        // Prints the corners as AABB[min -> max], while Minecraft brackets each corner as
        // AABB[min] -> [max].
        return "AABB[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
