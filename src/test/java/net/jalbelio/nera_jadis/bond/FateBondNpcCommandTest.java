/*
 * Checks the /npc command: a player without permission is refused and no fake player appears; for
 * an opped player it spawns the red-bond fake player two blocks along z; an unknown name is
 * rejected with a message that names it; and /npc kill removes the fake player.
 */
package net.jalbelio.nera_jadis.bond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;

/** F2: /npc puts a red-bond fake player in front of an opped player; /npc kill removes it. */
class FateBondNpcCommandTest extends GameTestBase {
    @Test
    void npcCommandSpawnsAndKillsTheRedBondFakePlayer() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        ServerPlayer alex = join("Alex", 5.5, 64, 0.5);

        // Returns 0 for Alex, who has no permission level set.
        assertEquals(0, game.command(alex, "/npc"));
        assertNull(npc());

        steve.setPermissionLevel(4);
        assertEquals(1, game.command(steve, "/npc"));
        // The fake player is present one tick after the command.
        tick(1);
        FakePlayer npc = npc();
        assertTrue(npc.getOffhandItem().is(ModItems.RED_BOND.get()));
        // Same x as Steve, and 2.5 on z against his 0.5.
        assertEquals(0.5, npc.getX(), 1.0E-6);
        assertEquals(2.5, npc.getZ(), 1.0E-6);

        assertEquals(0, game.command(steve, "/npc Nobody"));
        assertTrue(steve.getMessageLog().getLast().text().getString().contains("Nobody"));

        assertEquals(1, game.command(steve, "/npc kill"));
        tick(1);
        assertNull(npc());
    }
}
