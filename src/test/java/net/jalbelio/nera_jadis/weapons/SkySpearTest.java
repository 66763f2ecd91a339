/*
 * Tests the Sky Spear's two charged skills: the Z flight, which rises, dives along the look and
 * strikes what it passes, and the X throw, which visits zombies in range and returns to the hand.
 * Charge state is read from the last SkySpearChargeStatePayload, and cooldown from the last
 * SkillHudStatePayload sent to Steve. Two further tests cover edge cases: a flight that kills
 * another flying player keeps going, and a lifted zombie that changes dimension gets its gravity
 * back.
 */
package net.jalbelio.nera_jadis.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.entity.SkySpearChargeEffectEntity;
import net.jalbelio.nera_jadis.entity.SkySpearProjectileEntity;
import net.jalbelio.nera_jadis.event.SkySpearSkillHandler;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.jalbelio.nera_jadis.network.payload.SkySpearChargeStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.world.ModDimensions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** S1 Circumsky Flight (Z held 20+ ticks) and S2 the thrown spear (X held 20+ ticks). */
class SkySpearTest extends WeaponTestBase {
    @Test
    void chargedFlightRisesDivesAlongTheLookAndStrikesThePath() {
        // A pitch of 45 aims the dive down and forward, so the zombie 30 blocks ahead on z lies on
        // the path.
        ServerPlayer steve = steve(ModItems.SKY_SPEAR.get(), 45.0F);
        Zombie onPath = target(0.5, 30.5);
        key(GLFW.GLFW_KEY_Z, true);
        // After 22 ticks of Z, one charge effect entity exists and the last charge payload reports
        // charging.
        tick(22);
        assertEquals(1, entities(SkySpearChargeEffectEntity.class).size());
        assertTrue(payloads(steve, SkySpearChargeStatePayload.class).getLast().charging());
        key(GLFW.GLFW_KEY_Z, false);
        tick(3);

        assertFalse(payloads(steve, SkySpearChargeStatePayload.class).getLast().charging());
        // Within 3 ticks of the release, charging has ended, Steve is above y 66, and his gravity
        // is off.
        assertTrue(steve.getY() > 66.0 && steve.isNoGravity(), "rising");
        SkillHudStatePayload hud = payloads(steve, SkillHudStatePayload.class).getLast();
        // The first slot's cooldown total is 400 and has barely begun, with more than 390 left.
        assertEquals(400, hud.firstTotal());
        assertTrue(hud.firstRemaining() > 390);

        tick(60);
        // The pass takes 40 from the zombie (200 to 160), and Steve lands past z 28 with gravity
        // back on.
        assertEquals(160.0F, onPath.getHealth());
        assertTrue(steve.getZ() > 28.0 && steve.onGround() && !steve.isNoGravity(), "landed along the look");

        // A new Z press during the cooldown posts a cooldown action bar and starts no charge
        // effect.
        hold(GLFW.GLFW_KEY_Z, 2);
        assertTrue(lastActionBar(steve).contains("cooldown"), lastActionBar(steve));
        assertTrue(entities(SkySpearChargeEffectEntity.class).isEmpty());
    }

    @Test
    void releasedEarlyTheChargeIsCancelledWithoutCooldown() {
        ServerPlayer steve = steve(ModItems.SKY_SPEAR.get(), 0.0F);
        // A 5-tick hold is short of the charge: no effect entity, charging false, no cooldown
        // started, and Steve still at y 64.
        hold(GLFW.GLFW_KEY_Z, 5);
        tick(2);
        assertTrue(entities(SkySpearChargeEffectEntity.class).isEmpty());
        assertFalse(payloads(steve, SkySpearChargeStatePayload.class).getLast().charging());
        assertEquals(0, payloads(steve, SkillHudStatePayload.class).getLast().firstRemaining());
        assertEquals(64.0, steve.getY());
    }

    @Test
    void thrownSpearVisitsEachZombieInRangeLiftsItAndComesBack() {
        ServerPlayer steve = steve(ModItems.SKY_SPEAR.get(), 0.0F);
        Zombie first = target(0.5, 18.5);
        Zombie second = target(3.5, 22.5);
        Zombie outOfRange = target(0.5, 40.5);
        // Holding X for 22 ticks throws the spear: the main hand is empty and exactly one
        // projectile exists.
        hold(GLFW.GLFW_KEY_X, 22);
        assertTrue(steve.getMainHandItem().isEmpty(), "the spear left the hand");
        assertEquals(1, entities(SkySpearProjectileEntity.class).size());

        tick(45);
        // Each zombie in range loses 35 (200 to 165) and is lifted above y 70, the one at z 40.5
        // is untouched, and after 45 ticks the spear is back in hand.
        assertEquals(165.0F, first.getHealth());
        assertEquals(165.0F, second.getHealth());
        assertEquals(200.0F, outOfRange.getHealth());
        assertTrue(first.getY() > 70.0 && second.getY() > 70.0, "lifted");
        assertTrue(steve.getMainHandItem().is(ModItems.SKY_SPEAR.get()), "back in the hand");
        assertTrue(entities(SkySpearProjectileEntity.class).isEmpty());
    }

    @Test
    void aFlightThatKillsAnotherFlyingPlayerGoesOn() {
        ServerPlayer steve = steve(ModItems.SKY_SPEAR.get(), 45.0F);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        give(alex, ModItems.SKY_SPEAR.get(), EquipmentSlot.MAINHAND);
        // Alex is left with 10 health, so that a strike from Steve's flight can kill him.
        alex.setHealth(10.0F);
        key(GLFW.GLFW_KEY_Z, true);
        // The handler is called directly for Alex, with 0 right after Steve's press and with 1
        // after Steve's release.
        SkySpearSkillHandler.handleAction(alex, 0); // Alex charges and flies a tick behind, in Steve's way
        tick(22);
        key(GLFW.GLFW_KEY_Z, false);
        tick(2);
        SkySpearSkillHandler.handleAction(alex, 1);
        tick(25);
        // Alex dies while Steve is still in the air past z 5, so the kill does not end the flight.
        assertFalse(alex.isAlive());
        assertTrue(steve.getZ() > 5.0 && !steve.onGround(), "still diving");
    }

    @Test
    void aLiftedZombieTakenToAnotherDimensionFallsAgain() {
        steve(ModItems.SKY_SPEAR.get(), 0.0F);
        Zombie lifted = target(0.5, 18.5);
        hold(GLFW.GLFW_KEY_X, 22);
        tick(45);
        // Being lifted turns gravity off; the entity returned from the move to JUDGMENT_ARENA must
        // have gravity on again.
        assertTrue(lifted.isNoGravity());
        Entity moved = lifted.changeDimension(new DimensionTransition(game.server().getLevel(ModDimensions.JUDGMENT_ARENA),
                lifted.position(), Vec3.ZERO, 0.0F, 0.0F, DimensionTransition.DO_NOTHING));
        assertFalse(moved.isNoGravity());
    }
}
