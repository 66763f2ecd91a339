/*
 * Drops a Broken Judgment alone and checks that it is still unchanged 5 ticks later. A Nether Star
 * is then dropped from the same spot. Within one tick the two item entities are replaced by a
 * single Restricted Judgment, so both inputs are used up.
 */
package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** J6: a dropped Broken Judgment beside a dropped Nether Star becomes a Restricted Judgment. */
class ReforgeTest extends JudgmentTestBase {
    @Test
    void brokenJudgmentAndNetherStarMakeARestrictedJudgment() {
        ServerPlayer steve = steve(ModItems.BROKEN_JUDGMENT.get());
        game.drop(steve);
        tick(5);
        assertTrue(entities(ItemEntity.class).getFirst().getItem().is(ModItems.BROKEN_JUDGMENT.get())); // alone: stays

        // The player has not moved, so the star lands beside the Broken Judgment already on the
        // ground.
        give(steve, Items.NETHER_STAR, EquipmentSlot.MAINHAND);
        game.drop(steve);
        tick(1);
        List<ItemEntity> items = entities(ItemEntity.class);
        assertEquals(1, items.size());
        assertTrue(items.getFirst().getItem().is(ModItems.RESTRICTED_JUDGMENT.get()));
    }
}
