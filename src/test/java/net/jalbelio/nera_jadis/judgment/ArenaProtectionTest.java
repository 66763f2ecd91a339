/*
 * Posts block break and place events, and sets off an explosion, the same way in the judgment
 * arena and in the overworld. Only the arena cancels them. The same player, who stands in the
 * overworld, is the actor for both levels. After the loop, the stone is checked in both levels to
 * show the explosion's result stuck.
 */
package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.world.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** J5: in the judgment arena, breaking and placing blocks and explosion block damage are cancelled; elsewhere not. */
class ArenaProtectionTest extends JudgmentTestBase {
    @Test
    void theArenaKeepsItsBlocks() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        ServerLevel arena = game.server().getLevel(ModDimensions.JUDGMENT_ARENA);
        ServerLevel overworld = game.server().overworld();
        BlockPos pos = new BlockPos(3, 64, 3);
        // Each level gets a fresh stone at (3, 64, 3). inArena is the expected result for both
        // cancel flags and for the stone surviving.
        for (ServerLevel level : new ServerLevel[] {arena, overworld}) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            boolean inArena = level == arena;
            assertEquals(inArena, NeoForge.EVENT_BUS.post(
                    new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), steve)).isCanceled());
            assertEquals(inArena, NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                    level, pos.offset(0, 1, 0), Blocks.STONE.defaultBlockState(), level.getBlockState(pos), steve)).isCanceled());

            // A power-3 blast half a block above the stone's centre, using TNT block interaction,
            // removes the stone wherever explosion block damage is not cancelled.
            level.explode(null, 3.5, 65, 3.5, 3.0F, Level.ExplosionInteraction.TNT);
            assertEquals(inArena, level.getBlockState(pos).is(Blocks.STONE));
        }
        // Read again after both passes: the overworld stone is gone and the arena stone stands.
        assertFalse(overworld.getBlockState(pos).is(Blocks.STONE));
        assertTrue(arena.getBlockState(pos).is(Blocks.STONE));
    }
}
