package net.jalbelio.nera_jadis.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class JudgmentCombatHandler {
    private JudgmentCombatHandler() {
    }

    // A melee hit is one the player deals directly; the Judgment skills hurt with their own damage sources.
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getSource().getDirectEntity() != player
                || !isJudgment(player.getMainHandItem())) {
            return;
        }
        event.setAmount(event.getAmount() * JudgmentSkillController.meleeDamageMultiplier(player));
    }

    private static boolean isJudgment(ItemStack stack) {
        return stack.is(ModItems.JUDGMENT.get()) || stack.is(ModItems.RESTRICTED_JUDGMENT.get());
    }
}
