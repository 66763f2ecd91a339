package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** J7: a melee hit with a Judgment in each hand does half the damage of one with a single Judgment. */
class JudgmentCombatTest extends JudgmentTestBase {
    @Test
    void dualWieldedMeleeHitIsHalved() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        Zombie single = target(0.5, 2.5);
        Zombie dual = target(0.5, -2.5);
        game.attack(steve, single);
        // Targets are taken to start at 200 health, so the damage dealt is 200 minus what remains.
        float singleDamage = 200.0F - single.getHealth();

        give(steve, ModItems.JUDGMENT.get(), EquipmentSlot.OFFHAND);
        game.attack(steve, dual);
        assertEquals(singleDamage / 2.0F, 200.0F - dual.getHealth(), 0.001F);
        // A single-Judgment hit does 40, so the dual-wielded one must do 20.
        assertEquals(40.0F, singleDamage, 0.001F);
    }
}
