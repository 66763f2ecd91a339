/*
 * Checks Light Tachi's cast time, its dash length and damage, and that a dash off a ledge takes no
 * fall damage. The first test uses WeaponTestBase's Steve facing +z; the second places its own
 * stone block and joins Steve on top of it.
 */
package net.jalbelio.nera_jadis.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.client.particle.LightTachiParticle;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** U1 Light Tachi (Z): a 17-tick cast, then a dash of up to 20 blocks that cuts what it passes. */
class UnnamedShortSwordTest extends WeaponTestBase {
    @Test
    void lightTachiCastsThenDashesTwentyBlocksThroughTheZombie() {
        ServerPlayer steve = steve(ModItems.UNNAMED_SHORT_SWORD.get(), 0.0F);
        Zombie passed = target(0.5, 8.5);
        Zombie beyond = target(0.5, 30.5);
        hold(GLFW.GLFW_KEY_Z, 1);
        tick(13);
        // At 13 ticks, before the 17-tick cast ends, Steve has not moved from z 0.5, and the Light
        // Tachi particle is on the client.
        assertEquals(0.5, steve.getZ(), 1.0E-6); // still casting
        assertTrue(clientHasParticle(LightTachiParticle.class));

        tick(15);
        // By tick 28 the dash has ended between z 20 and 25, about 20 blocks on. The zombie at z
        // 8.5 loses 20 and the one at z 30.5, past the end, keeps all 200.
        assertTrue(steve.getZ() > 20.0 && steve.getZ() < 25.0, "dashed to z " + steve.getZ());
        assertEquals(180.0F, passed.getHealth());
        assertEquals(200.0F, beyond.getHealth());

        hold(GLFW.GLFW_KEY_Z, 1); // 40-tick cooldown
        assertTrue(lastActionBar(steve).contains("cooldown"), lastActionBar(steve));
    }

    @Test
    void dashingOffALedgeTakesNoFallDamage() {
        // A single stone at y 73 is the ledge, and Steve joins standing on it at y 74.
        game.server().overworld().setBlock(new BlockPos(0, 73, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer steve = join("Steve", 0.5, 74, 0.5);
        give(steve, ModItems.UNNAMED_SHORT_SWORD.get(), EquipmentSlot.MAINHAND);
        tick(1);
        hold(GLFW.GLFW_KEY_Z, 1);
        tick(60);
        // After 60 ticks Steve is on the ground, below y 64.01 and past z 20, with all 20 health
        // after a drop of about ten blocks.
        assertTrue(steve.onGround() && steve.getY() < 64.01 && steve.getZ() > 20.0, "landed below the ledge");
        assertEquals(20.0F, steve.getHealth());
    }
}
