/*
 * Presses V so the caster and nearby zombies move to the judgment arena. The inventory is swapped
 * for a temporary one holding an empowered, enchanted Judgment. Zombies are found again by UUID in
 * the arena level, and their position is checked against its floor. Killing both zombies ends the
 * ultimate: the player returns to the overworld with the original items, one Judgment fewer, and a
 * Broken Judgment dropped as an item entity. Dropping the arena sword ends the ultimate the same
 * way.
 */
package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.item.JudgmentSwordItem;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.world.ModDimensions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * J4: V takes caster and zombies to the arena with the arena sword; they stand where they are on its floor; their
 * deaths end it, a Judgment is spent.
 */
class EndDimensionJudgmentTest extends JudgmentTestBase {
    @Test
    void arenaUntilTheZombiesDieThenBackWithABrokenJudgment() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        // Slots 5 and 6 hold a Nether Star and a second Judgment, so the test can see the
        // inventory swapped out and later given back.
        steve.getInventory().setItem(5, new ItemStack(Items.NETHER_STAR));
        steve.getInventory().setItem(6, new ItemStack(ModItems.JUDGMENT.get()));
        Zombie first = summon(EntityType.ZOMBIE, 0.5, 64, 4.5);
        Zombie second = summon(EntityType.ZOMBIE, 2.5, 64, 5.5);
        hold(GLFW.GLFW_KEY_V, 1);

        assertEquals(ModDimensions.JUDGMENT_ARENA, steve.serverLevel().dimension());
        // Entities keep their UUID across the move, so each zombie is looked up again in the arena
        // level.
        Zombie inArena = (Zombie) steve.serverLevel().getEntity(first.getUUID());
        assertTrue(inArena != null && steve.serverLevel().getEntity(second.getUUID()) != null);
        ItemStack sword = steve.getMainHandItem();
        assertTrue(sword.is(ModItems.JUDGMENT.get()) && JudgmentSwordItem.isUltimateEmpowered(sword)
                && sword.isEnchanted());
        assertTrue(steve.getInventory().getItem(5).isEmpty()); // the temporary inventory
        // The zombie is placed one block above the point checked below. Five ticks later it sits
        // at y 65, on the floor.
        inArena.teleportTo(10.5, 66, 10.5);
        tick(5);
        assertEquals(0.0, inArena.position().distanceTo(new Vec3(10.5, 65, 10.5)), 0.01); // stays on the floor

        // Both zombies are attacked, and by 25 ticks later their deaths have ended the ultimate.
        game.attack(steve, inArena);
        game.attack(steve, steve.serverLevel().getEntity(second.getUUID()));
        tick(25);

        assertEquals(game.server().overworld(), steve.serverLevel());
        // Back in the overworld at the starting x, with the star returned to slot 5. Only one
        // inventory stack still holds a Judgment, since one of the two has been spent.
        assertEquals(0.5, steve.getX(), 0.01);
        assertTrue(steve.getInventory().getItem(5).is(Items.NETHER_STAR));
        assertEquals(1, steve.getInventory().items.stream().filter(s -> s.is(ModItems.JUDGMENT.get())).count());
        assertTrue(entities(ItemEntity.class).stream().anyMatch(item -> item.getItem().is(ModItems.BROKEN_JUDGMENT.get())));
    }

    @Test
    void aDroppedArenaSwordIsNotKeptAsLoot() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        summon(EntityType.ZOMBIE, 0.5, 64, 4.5);
        hold(GLFW.GLFW_KEY_V, 1);
        game.drop(steve); // no Judgment left in the arena: the ultimate ends
        tick(1);
        // The player returns at once, and no Judgment stack comes back with the inventory.
        assertEquals(game.server().overworld(), steve.serverLevel());
        assertTrue(steve.getInventory().items.stream().noneMatch(stack -> stack.is(ModItems.JUDGMENT.get())));
    }
}
