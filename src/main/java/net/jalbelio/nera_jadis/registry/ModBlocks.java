/*
 * Declares the FRIEND block for deferred registration under nera_jadis. Its item form comes from
 * ModItems and its block entity type from ModBlockEntityTypes, and both resolve this holder.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.jalbelio.nera_jadis.block.FriendBlock;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("nera_jadis");

    /**
     * Copies all of dirt's properties, such as hardness and sound, then adds noOcclusion so that
     * the faces of neighbouring blocks are still drawn next to it.
     */
    public static final DeferredBlock<FriendBlock> FRIEND = BLOCKS.register(
            "friend",
            () -> new FriendBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DIRT).noOcclusion())
    );

    private ModBlocks() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
