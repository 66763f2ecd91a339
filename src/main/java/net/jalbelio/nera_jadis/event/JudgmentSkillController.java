/*
 * Gates and dispatches four weapon skills on the server. activate requires a Judgment item in
 * hand, refuses two skills while the restricted variant is held, refuses while certain skills are
 * running, enforces per-skill cooldowns, and then calls the skill's handler, starting the cooldown
 * only on success. Cooldowns are stored in one map per skill type as the server tick count at
 * which the skill becomes usable again. The tick handler cancels all running skills for players
 * who no longer carry a Judgment item anywhere. The damage multipliers here are read by skill
 * handlers such as the impact skill.
 */
package net.jalbelio.nera_jadis.event;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.skill.JudgmentSkillType;

public final class JudgmentSkillController {
    /**
     * A missing player entry reads as 0, which means the skill is ready.
     */
    private static final Map<JudgmentSkillType, Map<UUID, Long>> COOLDOWNS = new EnumMap<>(JudgmentSkillType.class);

    static {
        // Pre-filling every skill type means COOLDOWNS.get never returns null.
        for (JudgmentSkillType skill : JudgmentSkillType.values()) {
            COOLDOWNS.put(skill, new HashMap<>());
        }
    }

    private JudgmentSkillController() {
    }

    public static void activate(ServerPlayer player, JudgmentSkillType skill) {
        if (!player.isAlive() || player.isSpectator() || !isHoldingJudgment(player)) {
            return;
        }
        // The restricted item in either hand seals these two skills, even if the other hand holds
        // a normal Judgment.
        if (isHoldingRestricted(player) && (skill == JudgmentSkillType.LIFE_ARBITRATION
                || skill == JudgmentSkillType.END_DIMENSION_JUDGMENT)) {
            player.displayClientMessage(Component.translatable("message.nera_jadis.restricted_skill_sealed"), true);
            return;
        }
        // Only the cast lock, the all-creation skill and the impact skill count as busy here.
        if (hasActiveSkill(player)) {
            player.displayClientMessage(Component.translatable("message.nera_jadis.skill_busy"), true);
            return;
        }

        long now = player.serverLevel().getServer().getTickCount();
        // While the ultimate is running, the other skills ignore their cooldowns and do not start
        // new ones.
        boolean ultimateMode = skill != JudgmentSkillType.END_DIMENSION_JUDGMENT
                && JudgmentUltimateHandler.hasActive(player);
        long readyAt = COOLDOWNS.get(skill).getOrDefault(player.getUUID(), 0L);
        if (!ultimateMode && readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left shows 2, and 20 ticks left shows 1.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable(
                    "message.nera_jadis.skill_cooldown",
                    Component.translatable(skill.translationKey()),
                    seconds), true);
            return;
        }

        boolean activated = switch (skill) {
            // This branch always counts as activated, so its cooldown always starts.
            case ALL_CREATION_PUNISHMENT -> {
                JudgmentSkillHandler.activate(player.serverLevel(), player);
                JudgmentCastLockHandler.lock(player);
                ModNetworking.broadcastPlayerCastAnimation(player);
                yield true;
            }
            case SANCTION_IMPACT -> JudgmentImpactSkillHandler.activate(player);
            case LIFE_ARBITRATION -> {
                boolean thirdSkillActivated = JudgmentLifeArbitrationHandler.activate(player);
                if (thirdSkillActivated) {
                    ModNetworking.broadcastLifeArbitrationAnimation(player);
                }
                yield thirdSkillActivated;
            }
            case END_DIMENSION_JUDGMENT -> JudgmentUltimateHandler.activate(player);
        };

        if (activated && !ultimateMode) {
            COOLDOWNS.get(skill).put(player.getUUID(), now + skill.cooldownTicks());
            SkillHudServerSync.syncPlayer(player);
        }
    }

    /**
     * Players holding a Judgment anywhere, including on the cursor, are skipped. The
     * non-short-circuit |= makes sure every handler's cancel runs, and one cancellation broadcast
     * goes out if any of them had something active.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (hasJudgmentInInventory(player)) {
                continue;
            }
            boolean canceled = JudgmentSkillHandler.cancelForCaster(player);
            canceled |= JudgmentImpactSkillHandler.cancel(player);
            canceled |= JudgmentLifeArbitrationHandler.cancel(player);
            canceled |= JudgmentCastLockHandler.cancel(player);
            canceled |= JudgmentUltimateHandler.cancel(player);
            if (canceled) {
                ModNetworking.broadcastSkillCancellation(player);
            }
        }
    }

    /**
     * The factors multiply. The restricted item plus a normal one gives 0.70 × 0.50 = 0.35 before
     * the fate-bond factor.
     */
    public static float skillDamageMultiplier(ServerPlayer player) {
        float multiplier = isHoldingRestricted(player) ? 0.70F : 1.00F;
        if (isDualWielding(player)) {
            multiplier *= 0.50F;
        }
        return multiplier * FateBondSkillHandler.outgoingDamageMultiplier(player);
    }

    public static float meleeDamageMultiplier(ServerPlayer player) {
        return isDualWielding(player) ? 0.50F : 1.00F;
    }

    public static boolean isHoldingRestricted(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.RESTRICTED_JUDGMENT.get())
                || player.getOffhandItem().is(ModItems.RESTRICTED_JUDGMENT.get());
    }

    /**
     * Either item type counts in each hand, so a normal and a restricted item together also halve
     * damage.
     */
    public static boolean isDualWielding(ServerPlayer player) {
        return isJudgment(player.getMainHandItem()) && isJudgment(player.getOffhandItem());
    }

    private static boolean hasActiveSkill(ServerPlayer player) {
        return JudgmentCastLockHandler.hasActive(player)
                || JudgmentSkillHandler.hasActiveForCaster(player)
                || JudgmentImpactSkillHandler.hasActive(player);
    }

    private static boolean isJudgment(ItemStack stack) {
        return stack.is(ModItems.JUDGMENT.get()) || stack.is(ModItems.RESTRICTED_JUDGMENT.get());
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        COOLDOWNS.values().forEach(Map::clear);
    }

    public static void clearCooldowns(ServerPlayer player) {
        COOLDOWNS.values().forEach(cooldowns -> cooldowns.remove(player.getUUID()));
    }

    /**
     * Clamped at zero, so a skill that is ready or was never used reports 0.
     */
    static int cooldownRemainingTicks(ServerPlayer player, JudgmentSkillType skill) {
        long now = player.serverLevel().getServer().getTickCount();
        long readyAt = COOLDOWNS.get(skill).getOrDefault(player.getUUID(), 0L);
        return (int) Math.max(0L, readyAt - now);
    }

    private static boolean isHoldingJudgment(ServerPlayer player) {
        return isJudgment(player.getMainHandItem()) || isJudgment(player.getOffhandItem());
    }

    /**
     * Checks the stack on the cursor, the main inventory and the offhand slot.
     */
    private static boolean hasJudgmentInInventory(ServerPlayer player) {
        return isJudgment(player.containerMenu.getCarried())
                || player.getInventory().items.stream().anyMatch(JudgmentSkillController::isJudgment)
                || player.getInventory().offhand.stream().anyMatch(JudgmentSkillController::isJudgment);
    }
}
