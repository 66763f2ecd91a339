// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation: finds a mob's path toward a target.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    private final Mob mob;
    private final Level level;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * A straight path of block positions, one block apart, from the mob to the target; null when the target is out of
     * the mob's follow range. The path stops within accuracy blocks of the target.
     */
    public Path createPath(Entity target, int accuracy) {
        double range = this.mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE);
        double distance = this.mob.distanceTo(target);
        if (distance > range) {
            return null;
        }
        BlockPos end = target.blockPosition();
        List<BlockPos> nodes = new ArrayList<>();
        int steps = (int) Math.ceil(distance);
        for (int step = 1; step <= steps; step++) {
            double t = (double) step / steps;
            double x = this.mob.getX() + (target.getX() - this.mob.getX()) * t;
            double y = this.mob.getY() + (target.getY() - this.mob.getY()) * t;
            double z = this.mob.getZ() + (target.getZ() - this.mob.getZ()) * t;
            BlockPos node = BlockPos.containing(x, y, z);
            if (nodes.isEmpty() || !nodes.getLast().equals(node)) {
                nodes.add(node);
            }
            if (distance * (1.0D - t) <= accuracy) {
                break;
            }
        }
        if (nodes.isEmpty()) {
            nodes.add(end);
        }
        return new Path(nodes, end, true);
    }

    public Level getLevel() {
        return this.level;
    }
}
