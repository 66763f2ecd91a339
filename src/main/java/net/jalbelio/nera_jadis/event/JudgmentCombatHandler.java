package net.jalbelio.nera_jadis.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class JudgmentCombatHandler {
    private JudgmentCombatHandler() {
    }

    // A melee hit is one the player deals directly; the Judgment skills hurt with their own damage sources.
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getSource().getDirectEntity() != player) {
            return;
        }
        event.setAmount(event.getAmount() * JudgmentSkillController.meleeDamageMultiplier(player));
    }
}
