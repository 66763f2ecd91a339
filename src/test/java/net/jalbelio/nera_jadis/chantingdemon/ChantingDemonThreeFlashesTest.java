/*
 * Tests Three Flashes against three zombies six blocks south, east and north of Steve. After Z is
 * tapped, each attack made while facing a different zombie produces a slash that takes 40 of its
 * 200 health. The third slash clears the blade's glow and reports a 200-tick cooldown to the
 * client, after which Z is refused. The second test shows that one slash followed by switching the
 * hotbar away and back still leaves the skill on cooldown.
 */
package net.jalbelio.nera_jadis.chantingdemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.entity.ChantingDemonSlashEntity;
import net.jalbelio.nera_jadis.item.ChantingDemonBladeItem;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * C2: Z arms Three Flashes, each left-click releases a 40-damage slash where the player faces, the third starts the
 * 200-tick cooldown.
 */
class ChantingDemonThreeFlashesTest extends ChantingDemonTestBase {
    @Test
    void threeSlashesThenCooldown() {
        ServerPlayer steve = drawnSteve();
        Zombie south = target(0.5, 6.5);
        Zombie east = target(6.5, 0.5);
        Zombie north = target(0.5, -6.5);
        hold(GLFW.GLFW_KEY_Z, 1);
        assertTrue(ChantingDemonBladeItem.isSkillGlowing(steve.getMainHandItem()));

        // An attack with a null target swings at nothing; the slash follows Steve's facing, yaw 0
        // toward +z, so it hits the south zombie.
        game.attack(steve, null);
        tick(3);
        assertEquals(1, entities(ChantingDemonSlashEntity.class).size());
        assertEquals(160.0F, south.getHealth());

        // Waits 11 ticks between slashes before turning and swinging again.
        tick(11);
        // Yaw -90 faces +x, toward the east zombie.
        steve.teleportTo(steve.serverLevel(), 0.5, 64, 0.5, -90.0F, 0.0F);
        game.attack(steve, null);
        tick(11);
        // Yaw 180 faces -z, toward the north zombie.
        steve.teleportTo(steve.serverLevel(), 0.5, 64, 0.5, 180.0F, 0.0F);
        game.attack(steve, null);
        tick(1);
        assertFalse(ChantingDemonBladeItem.isSkillGlowing(steve.getMainHandItem()));
        // firstTotal is the full 200-tick cooldown, and more than 190 ticks remaining shows it
        // started only a few ticks ago.
        assertEquals(200, payloads(steve, SkillHudStatePayload.class).getLast().firstTotal());
        assertTrue(payloads(steve, SkillHudStatePayload.class).getLast().firstRemaining() > 190);

        tick(10);
        // Ten more ticks let the last slash land, so each zombie has lost 40.
        assertEquals(List.of(160.0F, 160.0F, 160.0F), List.of(south.getHealth(), east.getHealth(), north.getHealth()));

        hold(GLFW.GLFW_KEY_Z, 1); // on cooldown: refused with a message
        assertFalse(ChantingDemonBladeItem.isSkillGlowing(steve.getMainHandItem()));
        assertTrue(lastActionBar(steve).contains("cooldown"));
    }

    @Test
    void switchingAwayAfterASlashStillStartsTheCooldown() {
        ServerPlayer steve = drawnSteve();
        hold(GLFW.GLFW_KEY_Z, 1);
        game.attack(steve, null);
        tick(1);
        assertEquals(1, entities(ChantingDemonSlashEntity.class).size());
        // Selecting slot 1 moves off the blade, and slot 0 moves back to it.
        steve.getInventory().selected = 1; // scrolls off the blade and back
        tick(1);
        steve.getInventory().selected = 0;
        hold(GLFW.GLFW_KEY_Z, 1);
        // Z is refused: the single slash followed by the switch has started the cooldown.
        assertFalse(ChantingDemonBladeItem.isSkillGlowing(steve.getMainHandItem()));
        assertTrue(lastActionBar(steve).contains("cooldown"));
    }
}
