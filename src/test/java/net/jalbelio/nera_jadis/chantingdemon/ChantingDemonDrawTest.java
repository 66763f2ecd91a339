/*
 * Checks that using the item draws and sheathes the Chanting Demon, that all three items share the
 * draw cooldown, and that using it again during that cooldown does nothing. It also checks that
 * dropping the drawn blade leaves the whole sheathed item in the world with both hands empty. A
 * blade or scabbard given on its own is left as it is.
 */
package net.jalbelio.nera_jadis.chantingdemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** C1: right-click draws the blade and scabbard, right-click sheathes it, a dropped blade takes the scabbard along. */
class ChantingDemonDrawTest extends ChantingDemonTestBase {
    @Test
    void drawSheatheAndDropKeepThePair() {
        ServerPlayer steve = drawnSteve();
        assertTrue(steve.getMainHandItem().is(ModItems.CHANTING_DEMON_BLADE.get()));
        assertTrue(steve.getOffhandItem().is(ModItems.CHANTING_DEMON_SCABBARD.get()));
        // All three items show the same remaining cooldown, 19 ticks after the one tick that
        // drawnSteve runs.
        assertEquals(19, steve.getCooldowns().getRemainingTicks(ModItems.CHANTING_DEMON.get()));
        assertEquals(19, steve.getCooldowns().getRemainingTicks(ModItems.CHANTING_DEMON_BLADE.get()));
        assertEquals(19, steve.getCooldowns().getRemainingTicks(ModItems.CHANTING_DEMON_SCABBARD.get()));

        game.use(steve); // still on cooldown: stays drawn
        assertTrue(steve.getMainHandItem().is(ModItems.CHANTING_DEMON_BLADE.get()));

        // 20 ticks clear that cooldown, so this use sheathes the blade: the main hand is empty and
        // the whole item is back in the off hand.
        tick(20);
        game.use(steve);
        assertTrue(steve.getMainHandItem().isEmpty());
        assertTrue(steve.getOffhandItem().is(ModItems.CHANTING_DEMON.get()));

        // Draws again after another cooldown and drops the blade; one tick later the dropped
        // entity holds the sheathed item and both hands are empty.
        tick(20);
        game.use(steve);
        ItemEntity dropped = game.drop(steve);
        tick(1);
        assertTrue(dropped.getItem().is(ModItems.CHANTING_DEMON.get()));
        assertTrue(steve.getMainHandItem().isEmpty());
        assertTrue(steve.getOffhandItem().isEmpty());
    }

    @Test
    void aLoneBladeOrScabbardStaysAsItIs() {
        // The items are given directly rather than drawn, so neither has its partner in the other
        // hand.
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.CHANTING_DEMON_BLADE.get(), EquipmentSlot.MAINHAND);
        ItemEntity dropped = game.drop(steve);
        give(steve, ModItems.CHANTING_DEMON_SCABBARD.get(), EquipmentSlot.MAINHAND);
        tick(1);
        // The dropped blade stays a blade, and the scabbard in the main hand is not turned into
        // anything else.
        assertTrue(dropped.getItem().is(ModItems.CHANTING_DEMON_BLADE.get()));
        assertTrue(steve.getMainHandItem().is(ModItems.CHANTING_DEMON_SCABBARD.get()));
    }
}
