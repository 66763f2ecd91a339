/*
 * Tests the four skills of the Arrogant Water Dragon King against zombies placed around Steve, who
 * looks along +z. Each test reads health after a fixed number of ticks: the zombies start at 200
 * health, and those behind, aside or beyond serve as controls. Projectiles and particles are
 * checked through WeaponTestBase's entity and client particle helpers.
 */
package net.jalbelio.nera_jadis.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.client.particle.HellfireChargeParticle;
import net.jalbelio.nera_jadis.client.particle.RockCannonDustParticle;
import net.jalbelio.nera_jadis.client.particle.WaterCannonParticle;
import net.jalbelio.nera_jadis.entity.HellfireBallEntity;
import net.jalbelio.nera_jadis.entity.RockCannonProjectileEntity;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** W1 fire breath (Z), W2 water cannon (X held), W3 rock cannon (C held), W4 hellfire ball (V held). */
class ArrogantWaterDragonKingTest extends WeaponTestBase {
    @Test
    void fireBreathHurtsTheConeEveryTenTicksAndSetsItBurning() {
        ServerPlayer steve = steve(ModItems.ARROGANT_WATER_DRAGON_KING.get(), 0.0F);
        Zombie inCone = target(0.5, 5.5);
        Zombie behind = target(0.5, -5.5);
        hold(GLFW.GLFW_KEY_Z, 1);
        tick(60);
        // Five hits of 6 points take 200 to 170, while the zombie behind Steve is outside the cone
        // and keeps all 200.
        assertEquals(200.0F - 5 * 6.0F, inCone.getHealth()); // ticks 10, 20 ... 50 after the payload arrives
        assertEquals(200.0F, behind.getHealth());
        tick(20);
        // The zombie loses exactly one more point over these 20 ticks, going from 170 to 169.
        assertEquals(169.0F, inCone.getHealth()); // still burning after the breath

        hold(GLFW.GLFW_KEY_Z, 1); // 100-tick cooldown
        assertTrue(lastActionBar(steve).contains("cooldown"), lastActionBar(steve));
    }

    @Test
    void waterCannonHitsEachZombieOnTheBeamOnce() {
        steve(ModItems.ARROGANT_WATER_DRAGON_KING.get(), 0.0F);
        Zombie near = target(0.5, 6.5);
        Zombie far = target(0.5, 10.5);
        Zombie aside = target(6.5, 8.5);
        // After X is held for 22 ticks, both zombies on the z line lose 20 once (200 to 180) and
        // the one at x 6.5 loses none: the beam passes through targets but hits each only once.
        hold(GLFW.GLFW_KEY_X, 22);
        tick(3);
        assertTrue(clientHasParticle(WaterCannonParticle.class));
        tick(60);
        assertEquals(180.0F, near.getHealth());
        assertEquals(180.0F, far.getHealth());
        assertEquals(200.0F, aside.getHealth());
    }

    @Test
    void rockCannonHitsTheFirstZombieOnly() {
        steve(ModItems.ARROGANT_WATER_DRAGON_KING.get(), 0.0F);
        Zombie first = target(0.5, 8.5);
        Zombie second = target(0.5, 12.5);
        // C is pressed by hand, rather than held for a fixed count, so the projectile and its dust
        // particle can be checked while the key is down; it is released after 42 ticks.
        key(GLFW.GLFW_KEY_C, true);
        tick(10);
        assertEquals(1, entities(RockCannonProjectileEntity.class).size());
        assertTrue(clientHasParticle(RockCannonDustParticle.class));
        tick(32);
        key(GLFW.GLFW_KEY_C, false);
        tick(12);
        // Only the nearer zombie loses 20; the one behind it on the same line keeps all 200, and
        // the projectile is gone.
        assertEquals(180.0F, first.getHealth());
        assertEquals(200.0F, second.getHealth());
        assertTrue(entities(RockCannonProjectileEntity.class).isEmpty());
    }

    @Test
    void hellfireBallExplodesAndBurnsWhatIsNearItsImpact() {
        // A pitch of 10 tilts the look down, so the ball comes down near the zombie at z 12.5
        // rather than flying on.
        steve(ModItems.ARROGANT_WATER_DRAGON_KING.get(), 10.0F);
        Zombie struck = target(0.5, 12.5);
        Zombie beside = target(4.5, 14.5);
        Zombie far = target(0.5, 25.5);
        key(GLFW.GLFW_KEY_V, true);
        tick(10);
        assertEquals(1, entities(HellfireBallEntity.class).size());
        assertTrue(clientHasParticle(HellfireChargeParticle.class));
        tick(32);
        key(GLFW.GLFW_KEY_V, false);
        tick(12);
        // The struck zombie and the one beside it (4 blocks to the side, 2 further on) both drop
        // from 200 to 150, while the one at z 25.5 is out of reach.
        assertEquals(150.0F, struck.getHealth());
        assertEquals(150.0F, beside.getHealth());
        assertEquals(200.0F, far.getHealth());
        assertTrue(entities(HellfireBallEntity.class).isEmpty());
        // The block under the impact at (0, 63, 12) is now air, so the explosion breaks terrain.
        assertTrue(game.server().overworld().getBlockState(new BlockPos(0, 63, 12)).isAir(), "terrain blown away");
        tick(40);
        assertTrue(struck.getHealth() < 150.0F && beside.getHealth() < 150.0F, "burning");
    }
}
