/*
 * Defines a block that creates a FriendBlockEntity wherever it is placed and asks for
 * ENTITYBLOCK_ANIMATED rendering, so the world draws no baked block model for it and its look
 * comes from the block entity's renderer.
 */
package net.jalbelio.nera_jadis.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.jalbelio.nera_jadis.block.entity.FriendBlockEntity;

/**
 * The Friend block; its GeckoLib model is drawn by FriendBlockRenderer through its block entity.
 */
public final class FriendBlock extends Block implements EntityBlock {
    public FriendBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        // Called by the game for each placed block; every position gets its own entity.
        return new FriendBlockEntity(position, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Without this shape the block would be drawn as a static model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
