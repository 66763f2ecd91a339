/*
 * Checks the Chanting Demon ultimate through the ultimate-state payloads sent to the player, which
 * phase() reads: 1 while empowered, 2 in berserk, 0 once cancelled. The first test presses V,
 * checks the HUD text and demonic-form textures the client draws, lands an empowered hit, then
 * waits out the empowered phase to see berserk lock onto the zombie. The second test holds V to
 * cancel, then presses it again during the cooldown.
 */
package net.jalbelio.nera_jadis.chantingdemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.network.payload.ChantingDemonBerserkTargetPayload;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonUltimateStatePayload;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** C4: V empowers for 60 s (skill damage +20), then berserk fights the nearest target by itself; holding V cancels. */
class ChantingDemonUltimateTest extends ChantingDemonTestBase {
    @Test
    void empoweredThenBerserk() {
        ServerPlayer steve = drawnSteve();
        Zombie zombie = target(0.5, 6.5);
        hold(GLFW.GLFW_KEY_V, 1);
        assertEquals(1, phase(steve));
        assertTrue(Minecraft.getInstance().lastFrame().getDrawnText().contains("Demonic Armor: 60 s"));
        assertTrue(Minecraft.getInstance().lastFrame().getDrawnTextures().stream()
                .anyMatch(texture -> texture.toString().contains("demonic_form/")));

        hold(GLFW.GLFW_KEY_Z, 1);
        game.attack(steve, null);
        tick(3);
        assertEquals(140.0F, zombie.getHealth()); // 40 + 20 empowered bonus

        // 1200 ticks at 20 per second are the 60 seconds of the empowered phase, so the next state
        // payload reports phase 2.
        tick(1200);
        assertEquals(2, phase(steve));
        tick(40);
        // Berserk chooses its own target: the first berserk-target payload names the only zombie,
        // and health below 140 shows it was hit without another key press.
        assertEquals(zombie.getId(), payloads(steve, ChantingDemonBerserkTargetPayload.class).getFirst().targetEntityId());
        assertTrue(zombie.getHealth() < 140.0F);
    }

    @Test
    void holdingVCancelsTheEmpoweredPhase() {
        ServerPlayer steve = drawnSteve();
        hold(GLFW.GLFW_KEY_V, 1);
        tick(4);
        assertEquals(1, phase(steve));

        // V is held down, and the phase is checked twice: at 10 ticks of holding, and one tick
        // after a 25-tick hold is let go. Only the second check finds the phase ended.
        key(GLFW.GLFW_KEY_V, true);
        tick(10);
        assertEquals(1, phase(steve));
        tick(15);
        key(GLFW.GLFW_KEY_V, false);
        tick(1);
        assertEquals(0, phase(steve));

        key(GLFW.GLFW_KEY_V, true); // on cooldown now: refused with a message
        tick(1);
        key(GLFW.GLFW_KEY_V, false);
        tick(1);
        assertEquals(0, phase(steve));
        assertTrue(lastActionBar(steve).contains("cooldown"));
    }

    private int phase(ServerPlayer player) {
        // Only the latest ultimate-state payload counts, so this is the phase most recently sent.
        return payloads(player, ChantingDemonUltimateStatePayload.class).getLast().phase();
    }
}
