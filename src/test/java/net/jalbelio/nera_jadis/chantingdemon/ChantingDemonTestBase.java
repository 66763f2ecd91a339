/*
 * Shared setup for the Chanting Demon tests.
 */
package net.jalbelio.nera_jadis.chantingdemon;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

/** Steve with the Chanting Demon drawn as a player draws it. */
abstract class ChantingDemonTestBase extends GameTestBase {
    protected ServerPlayer drawnSteve() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        // The sheathed item goes in the off hand and use draws it; the following tick lets the
        // draw finish, leaving the blade in the main hand and the scabbard in the off hand.
        give(steve, ModItems.CHANTING_DEMON.get(), EquipmentSlot.OFFHAND);
        game.use(steve);
        tick(1);
        return steve;
    }
}
