/*
 * Registers the block entity type that attaches FriendBlockEntity to the FRIEND block under the
 * nera_jadis namespace. register must be given the mod event bus so that the deferred entry is
 * created when the game fills its block-entity-type registry.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.jalbelio.nera_jadis.block.entity.FriendBlockEntity;

public final class ModBlockEntityTypes {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nera_jadis");

    /**
     * The FRIEND block is looked up inside the supplier, so it is read only after blocks are
     * registered; build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FriendBlockEntity>> FRIEND =
            BLOCK_ENTITY_TYPES.register("friend", () -> BlockEntityType.Builder.of(FriendBlockEntity::new, ModBlocks.FRIEND.get()).build(null));

    private ModBlockEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
