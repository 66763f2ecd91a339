// Stand-in for net.minecraft.world.level.pathfinder.Path: a list of block positions walked one after another.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<BlockPos> nodes;
    private int nextNodeIndex;

    /** The stand-in walks the nodes only; the target and whether it is reached are not kept. */
    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public void advance() {
        nextNodeIndex++;
    }

    /** Where the entity should walk to next: the bottom centre of the next node. */
    public Vec3 getNextEntityPos(Entity entity) {
        BlockPos node = nodes.get(nextNodeIndex);
        return new Vec3(node.getX() + 0.5D, node.getY(), node.getZ() + 0.5D);
    }
}
