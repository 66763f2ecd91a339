/*
 * Registers the operator command "/cd 0", which resets a player's skill and item cooldowns. It
 * calls each skill handler's clear method, removes the vanilla item cooldowns on three
 * chanting-demon items, then syncs the skill HUD and tells the player. The order matters because
 * the HUD sync must run after every cooldown is cleared.
 */
package net.jalbelio.nera_jadis.event;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class SkillCooldownCommand {
    private SkillCooldownCommand() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Only sources with permission level 2 or higher see or run the command. The "0" literal
        // is its only branch.
        event.getDispatcher().register(Commands.literal("cd")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("0")
                        .executes(context -> clear(context.getSource().getPlayerOrException()))));
    }

    /**
     * getPlayerOrException throws for non-player sources such as the console, so the command fails
     * for them. Returning 1 marks one successful run.
     */
    private static int clear(ServerPlayer player) {
        JudgmentSkillController.clearCooldowns(player);
        SkySpearSkillHandler.clearCooldowns(player);
        ArrogantWaterDragonSkillHandler.clearCooldown(player);
        ArrogantWaterDragonSecondSkillHandler.clearCooldown(player);
        ArrogantWaterDragonThirdSkillHandler.clearCooldown(player);
        ArrogantWaterDragonUltimateSkillHandler.clearCooldown(player);
        UnnamedShortSwordSkillHandler.clearCooldown(player);
        FateBondSkillHandler.clearCooldown(player);
        ChantingDemonSkillHandler.clearCooldown(player);
        ChantingDemonBindingHandler.clearCooldown(player);
        ChantingDemonUltimateHandler.clearCooldown(player);
        TimeDomainSkillHandler.clearCooldown(player);
        TimeDeprivationRaySkillHandler.clearCooldown(player);
        // These cooldowns live in the player's item cooldown tracker, which the handler calls
        // above leave alone.
        player.getCooldowns().removeCooldown(ModItems.CHANTING_DEMON.get());
        player.getCooldowns().removeCooldown(ModItems.CHANTING_DEMON_BLADE.get());
        player.getCooldowns().removeCooldown(ModItems.CHANTING_DEMON_SCABBARD.get());
        // Sent after all clears so the client HUD shows the reset values.
        SkillHudServerSync.syncPlayer(player, true);
        player.sendSystemMessage(Component.translatable("message.nera_jadis.cooldowns_cleared"));
        return 1;
    }
}
