/*
 * Shared setup for the Judgment tests: one player at the origin holding the given sword in the
 * main hand. One tick runs after equipping, so each test starts with the item already in hand.
 */
package net.jalbelio.nera_jadis.judgment;

import net.jalbelio.nera_jadis.GameTestBase;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;

/** Steve at the origin holding a Judgment. */
abstract class JudgmentTestBase extends GameTestBase {
    protected ServerPlayer steve(ItemLike judgment) {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, judgment, EquipmentSlot.MAINHAND);
        tick(1);
        return steve;
    }
}
