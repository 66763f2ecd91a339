/*
 * Has a player look straight down and use the friend item. Checks the block placed at the player's
 * feet, its block entity type, and that the held item is used up.
 */
package net.jalbelio.nera_jadis.shared;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.block.entity.FriendBlockEntity;
import net.jalbelio.nera_jadis.registry.ModBlocks;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.Test;

/** H4: right-clicking the ground with the friend item places the friend block with its block entity. */
class FriendBlockTest extends GameTestBase {
    @Test
    void friendItemPlacesTheFriendBlockWithItsBlockEntity() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        // Pitch 90 looks straight down, so the use targets the ground below. The block is expected
        // in the cell at the player's feet, (0, 64, 0).
        steve.teleportTo(steve.serverLevel(), 0.5, 64, 0.5, 0.0F, 90.0F);
        give(steve, ModItems.FRIEND.get(), EquipmentSlot.MAINHAND);

        game.use(steve);

        BlockPos placed = new BlockPos(0, 64, 0);
        assertSame(ModBlocks.FRIEND.get(), steve.level().getBlockState(placed).getBlock());
        assertInstanceOf(FriendBlockEntity.class, steve.level().getBlockEntity(placed));
        // The single friend item is used up by the placement.
        assertTrue(steve.getMainHandItem().isEmpty());
    }
}
