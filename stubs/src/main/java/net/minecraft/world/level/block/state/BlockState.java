// Stand-in for net.minecraft.world.level.block.state.BlockState: a block as placed (the stand-in has no state properties).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    /** A full block if the block has collision, else nothing. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision() && !isAir() ? Shapes.block() : Shapes.empty();
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
