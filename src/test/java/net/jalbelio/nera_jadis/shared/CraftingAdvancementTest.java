/*
 * Crafts three items as a player and checks which mod advancements are completed: the Judgment and
 * the Blue Bond award one each, and the Blue Gem awards none. The player is then given permission
 * 2 to run /npc. A Judgment crafted by the resulting fake player completes nothing.
 */
package net.jalbelio.nera_jadis.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;

/** H3: crafting a weapon or a bond awards its advancement; a fusion NPC gets none. */
class CraftingAdvancementTest extends GameTestBase {
    @Test
    void craftingAwardsTheMatchingAdvancementButNotToAnNpc() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        game.craft(steve, new ItemStack(ModItems.JUDGMENT.get()));
        game.craft(steve, new ItemStack(ModItems.BLUE_BOND.get()));
        game.craft(steve, new ItemStack(ModItems.BLUE_GEM.get()));
        // Completed advancements compare as an ordered list of exactly two ids.
        assertEquals(List.of(id("judgment_obtained"), id("fusion_power")), steve.getAdvancements().getCompleted());

        steve.setPermissionLevel(2);
        // /npc reports a result of 1 once the player has permission 2. npc() then returns a
        // FakePlayer to craft with.
        assertEquals(1, game.command(steve, "/npc"));
        FakePlayer npc = npc();
        game.craft(npc, new ItemStack(ModItems.JUDGMENT.get()));
        assertTrue(npc.getAdvancements().getCompleted().isEmpty());
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nera_jadis", path);
    }
}
