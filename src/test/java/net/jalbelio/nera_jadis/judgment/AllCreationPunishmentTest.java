/*
 * Casts the Judgment's first skill with Z and follows it tick by tick. Zombies within reach are
 * lifted, a sword entity drops on each for 40 damage, and lightning then deals 50. A zombie 30
 * blocks away is left alone. The cast lock shows as zero movement speed for the first 40 ticks,
 * and the HUD payload reports the cooldown. Further tests cover the Restricted Judgment's 0.7
 * scaling, a refused press during the cooldown, and a lifted player who leaves the server getting
 * gravity back.
 */
package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.entity.JudgmentSwordEffectEntity;
import net.jalbelio.nera_jadis.network.payload.PlayerCastAnimationPayload;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J1: Z lifts what is within 10 blocks, a sword drops on each (40 damage), then lightning (50); lock and cooldown. */
class AllCreationPunishmentTest extends JudgmentTestBase {
    @Test
    void liftsPinsAndStrikesTheZombiesNearby() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        Zombie near = target(0.5, 4.5);
        Zombie other = target(2.5, 5.5);
        Zombie far = target(30.5, 5.5);
        hold(GLFW.GLFW_KEY_Z, 1);

        // The cast is announced with animation id 0. The HUD shows a 200-tick cooldown, of which
        // fewer than 10 ticks have run.
        assertEquals(0, payloads(steve, PlayerCastAnimationPayload.class).getLast().animationId());
        SkillHudStatePayload hud = payloads(steve, SkillHudStatePayload.class).getLast();
        assertEquals(200, hud.firstTotal());
        assertTrue(hud.firstRemaining() > 190);
        assertEquals(0.0, steve.getAttributeValue(Attributes.MOVEMENT_SPEED)); // cast lock

        // After 20 ticks, both zombies in range (about 4 and 5.6 blocks away) are more than 9
        // blocks above y 64. The one 30 away has not moved, and there is one sword entity per
        // lifted zombie.
        tick(20);
        assertTrue(near.getY() > 73 && other.getY() > 73);
        assertEquals(64.0, far.getY());
        assertEquals(2, entities(JudgmentSwordEffectEntity.class).size());
        assertEquals(0.0, steve.getAttributeValue(Attributes.MOVEMENT_SPEED));

        // About 51 ticks in, the 40-tick lock is over and each sword has struck: 200 - 40 = 160.
        tick(30);
        assertTrue(steve.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0); // unlocked after 40 ticks
        assertEquals(160.0F, near.getHealth());
        assertEquals(160.0F, other.getHealth());
        // Lightning lands later, 160 - 50 = 110, and the sword entities are gone by then.
        tick(45);
        assertEquals(110.0F, near.getHealth());
        assertEquals(200.0F, far.getHealth());
        assertEquals(0, entities(JudgmentSwordEffectEntity.class).size());
    }

    @Test
    void restrictedJudgmentDealsSeventyPercentAndCooldownRefuses() {
        ServerPlayer steve = steve(ModItems.RESTRICTED_JUDGMENT.get());
        Zombie zombie = target(0.5, 4.5);
        hold(GLFW.GLFW_KEY_Z, 1);
        tick(100);
        // The restricted sword scales the full 90 (40 sword + 50 lightning) by 0.7, giving 200 -
        // 63 = 137.
        assertEquals(200.0F - 0.7F * 90.0F, zombie.getHealth(), 0.01F);

        hold(GLFW.GLFW_KEY_Z, 1); // 102 ticks after the cast: still on its 200-tick cooldown
        assertTrue(lastActionBar(steve).contains("cooldown"), lastActionBar(steve));
        // A refused press sends no second cast animation.
        assertEquals(1, payloads(steve, PlayerCastAnimationPayload.class).size());
    }

    @Test
    void aLiftedPlayerWhoLeavesGetsGravityBack() {
        steve(ModItems.JUDGMENT.get());
        ServerPlayer alex = join("Alex", 0.5, 64, 4.5);
        hold(GLFW.GLFW_KEY_Z, 1);
        tick(5);
        assertTrue(alex.isNoGravity());
        game.server().getPlayerList().remove(alex);
        // This is checked straight after removal with no tick run, so gravity is given back while
        // the player is leaving.
        assertFalse(alex.isNoGravity());
    }
}
