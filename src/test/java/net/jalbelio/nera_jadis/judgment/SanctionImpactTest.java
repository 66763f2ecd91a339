/*
 * Presses X with the player facing +z and looking down. The caster first rises 6 blocks, then
 * dashes down along the look, dealing 120 to what it sweeps, and lands with gravity restored. A
 * second test puts stone over the player's head so the rise stops under it.
 */
package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J2: X lifts the caster 6 blocks, then dashes down along the look; what it sweeps takes 120. */
class SanctionImpactTest extends JudgmentTestBase {
    @Test
    void risesThenDashesDownThroughTheZombie() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        // Yaw 0 faces +z, toward both zombies, and pitch 40 looks down, so the dash runs forward
        // and downward.
        steve.teleportTo(steve.serverLevel(), 0.5, 64, 0.5, 0.0F, 40.0F); // facing the zombie, looking down
        Zombie swept = target(0.5, 7.5);
        Zombie aside = target(0.5, 20.5);
        hold(GLFW.GLFW_KEY_X, 1);

        tick(12);
        // Twelve ticks in, the rise has reached 64 + 6 = 70.
        assertEquals(70.0, steve.getY(), 0.01);
        tick(12);
        assertTrue(steve.onGround() && steve.getZ() > 5.0, "landed at " + steve.position());
        // The zombie at z 7.5 lies in the path, so it drops to 200 - 120 = 80. The one at z 20.5
        // is past where the dash lands.
        assertEquals(80.0F, swept.getHealth());
        assertEquals(200.0F, aside.getHealth());
        assertTrue(!steve.isNoGravity());
    }

    @Test
    void underALowCeilingTheCasterStaysBelowIt() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        for (int y = 67; y < 72; y++) {
            steve.serverLevel().setBlock(new BlockPos(0, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        hold(GLFW.GLFW_KEY_X, 1);
        tick(20);
        // Stone fills x 0, z 0 from y 67 up. With the player 1.8 blocks tall, the head stops under
        // it at 67 - 1.8 = 65.2.
        assertEquals(65.2, steve.getY(), 0.01);
    }
}
