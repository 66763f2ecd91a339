/*
 * Builds a skill HUD snapshot for each player on the server, based on the weapon held in either
 * hand, and sends it to every online player on every even server tick. Each send carries a
 * per-player snapshot counter that grows on every send. It also carries four per-slot revisions,
 * which advance only when a slot's cooldown crosses an edge, the weapon id changes, or a hard
 * reset is requested. Both revision maps are keyed by player UUID and kept until onServerStopped
 * clears them, so counters start again at 1.
 */
package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.skill.JudgmentSkillType;

public final class SkillHudServerSync {
    /**
     * Snapshot send counter per player. merge stores 1 on the first send for a UUID and adds 1 on
     * every later send, even when nothing in the snapshot changed.
     */
    private static final Map<UUID, Long> SNAPSHOT_REVISIONS = new HashMap<>();
    /**
     * Last stored weapon id, per-slot remaining and total, and slot revisions for each player. The
     * next snapshot is compared against it to decide which slot revisions to bump.
     */
    private static final Map<UUID, SlotRevisionState> SLOT_REVISIONS = new HashMap<>();

    private SkillHudServerSync() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        long tick = event.getServer().getTickCount();
        // Only sync on even ticks.
        if ((tick & 1L) != 0L) {
            // Odd tick, e.g. 41: the low bit is 1, so no player is synced on this tick.
            return;
        }

        // Every listed player gets a snapshot, so each one's snapshot revision advances on every
        // even tick.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            sendSnapshot(player);
        }
    }

    /**
     * Drops all per-player history so a later server start in the same JVM begins again from
     * revision 1 instead of inheriting old counters.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        SNAPSHOT_REVISIONS.clear();
        SLOT_REVISIONS.clear();
    }

    public static void syncPlayer(ServerPlayer player) {
        syncPlayer(player, false);
    }

    /**
     * Returns without touching any counter when the player or its connection is null. A hard reset
     * bumps all four slot revisions and is flagged on the payload.
     */
    public static void syncPlayer(ServerPlayer player, boolean hardReset) {
        if (player == null || player.connection == null) {
            return;
        }
        sendSnapshot(player, hardReset);
    }

    private static void sendSnapshot(ServerPlayer player) {
        sendSnapshot(player, false);
    }

    private static void sendSnapshot(ServerPlayer player, boolean hardReset) {
        // The returned value is the new count, e.g. 1 on the first call for a UUID and 2 on the
        // second.
        long revision = SNAPSHOT_REVISIONS.merge(player.getUUID(), 1L, Long::sum);
        SkillHudStatePayload snapshot = stateFor(player);
        // This must run on this snapshot before sending, because updateSlotRevisions also stores
        // it as the baseline for the next comparison.
        long[] slotRevisions = updateSlotRevisions(player.getUUID(), snapshot, hardReset);
        // Slot array index 0 to 3 maps to the first, second, third and ultimate slots.
        ModNetworking.sendSkillHudState(player, snapshot.withRevision(revision)
                .withSlotRevisions(slotRevisions[0], slotRevisions[1], slotRevisions[2], slotRevisions[3])
                .withHardReset(hardReset));
    }

    /**
     * Returns this send's four slot revisions and stores the snapshot as the new baseline. A
     * player's first call sets every slot to 1 whatever hardReset is. Later calls bump a slot when
     * hardReset is set, the weapon id differs from the last snapshot, or slotStateEdge reports a
     * change.
     */
    private static long[] updateSlotRevisions(UUID playerId, SkillHudStatePayload snapshot, boolean hardReset) {
        SlotRevisionState previous = SLOT_REVISIONS.get(playerId);
        if (previous == null) {
            long[] initial = new long[] { 1L, 1L, 1L, 1L };
            SLOT_REVISIONS.put(playerId, SlotRevisionState.of(snapshot, initial));
            return initial;
        }

        // Cloned so the stored previous state is not changed in place; of() clones again, so the
        // stored array and the returned one are separate.
        long[] next = previous.revisions.clone();
        // A weapon switch bumps all four slots even when the numbers match, e.g. switching between
        // two weapons whose slots both read 0 remaining and 0 total.
        boolean weaponChanged = previous.weaponId != snapshot.weaponId();
        for (int slot = 0; slot < 4; slot++) {
            int currentRemaining = remaining(snapshot, slot);
            int currentTotal = total(snapshot, slot);
            if (hardReset || weaponChanged || slotStateEdge(previous.remaining[slot], previous.total[slot], currentRemaining, currentTotal)) {
                next[slot] = nextRevision(next[slot]);
            }
        }
        SLOT_REVISIONS.put(playerId, SlotRevisionState.of(snapshot, next));
        return next;
    }

    /**
     * Wraps from Long.MAX_VALUE back to 1 instead of overflowing to a negative value, so a
     * revision never becomes 0 or negative.
     */
    private static long nextRevision(long revision) {
        return revision == Long.MAX_VALUE ? 1L : revision + 1L;
    }

    /**
     * Returns true for a different total, a flip between ready (remaining at most 0) and not
     * ready, or remaining going up. A countdown such as 40 to 38 with the same total returns
     * false. 0 to 100 returns true through the ready flip, and 30 to 100 returns true through the
     * last check.
     */
    private static boolean slotStateEdge(int previousRemaining, int previousTotal, int currentRemaining, int currentTotal) {
        if (previousTotal != currentTotal) {
            return true;
        }
        boolean previousReady = previousRemaining <= 0;
        boolean currentReady = currentRemaining <= 0;
        if (previousReady != currentReady) {
            return true;
        }
        return currentRemaining > previousRemaining;
    }

    /**
     * Maps slot index 0 to 3 onto the payload's first, second, third and ultimate remaining ticks;
     * any other index throws.
     */
    private static int remaining(SkillHudStatePayload snapshot, int slot) {
        return switch (slot) {
            case 0 -> snapshot.firstRemaining();
            case 1 -> snapshot.secondRemaining();
            case 2 -> snapshot.thirdRemaining();
            case 3 -> snapshot.ultimateRemaining();
            default -> throw new IndexOutOfBoundsException("skill slot " + slot);
        };
    }

    /**
     * Same slot mapping as remaining, for total cooldown ticks.
     */
    private static int total(SkillHudStatePayload snapshot, int slot) {
        return switch (slot) {
            case 0 -> snapshot.firstTotal();
            case 1 -> snapshot.secondTotal();
            case 2 -> snapshot.thirdTotal();
            case 3 -> snapshot.ultimateTotal();
            default -> throw new IndexOutOfBoundsException("skill slot " + slot);
        };
    }

    /**
     * Last sent values for one player, with each array indexed by slot 0 to 3; fields are never
     * reassigned after construction.
     */
    private static final class SlotRevisionState {
        private final int weaponId;
        private final int[] remaining;
        private final int[] total;
        private final long[] revisions;

        private SlotRevisionState(int weaponId, int[] remaining, int[] total, long[] revisions) {
            this.weaponId = weaponId;
            this.remaining = remaining;
            this.total = total;
            this.revisions = revisions;
        }

        /**
         * Copies remaining and total out of the payload and clones revisions, so later writes to
         * the caller's array do not change the stored state.
         */
        private static SlotRevisionState of(SkillHudStatePayload snapshot, long[] revisions) {
            int[] remaining = new int[4];
            int[] total = new int[4];
            for (int slot = 0; slot < 4; slot++) {
                remaining[slot] = SkillHudServerSync.remaining(snapshot, slot);
                total[slot] = SkillHudServerSync.total(snapshot, slot);
            }
            return new SlotRevisionState(snapshot.weaponId(), remaining, total, revisions.clone());
        }
    }

    /**
     * Returns the first match in a fixed order, checking main hand and offhand together: Judgment
     * variants, sky spear, water dragon king, chanting demon, short sword, plain staff, then the
     * bond bracelets. Slots a weapon does not fill are sent as 0 for both remaining and total.
     */
    private static SkillHudStatePayload stateFor(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        ItemStack offhand = player.getOffhandItem();
        if (isJudgment(main, offhand)) {
            // Restricted wins if either hand holds it, even when the other hand holds the full
            // Judgment.
            boolean restricted = main.is(ModItems.RESTRICTED_JUDGMENT.get()) || offhand.is(ModItems.RESTRICTED_JUDGMENT.get());
            return judgmentState(player, restricted);
        }
        if (main.is(ModItems.SKY_SPEAR.get()) || offhand.is(ModItems.SKY_SPEAR.get())) {
            return new SkillHudStatePayload(
                    SkillHudStatePayload.SKY_SPEAR,
                    SkySpearSkillHandler.cooldownRemainingTicks(player),
                    SkySpearSkillHandler.cooldownTotalTicks(),
                    SkySpearSecondSkillHandler.cooldownRemainingTicks(player),
                    SkySpearSecondSkillHandler.cooldownTotalTicks(),
                    0,
                    0,
                    0,
                    0
            );
        }
        if (main.is(ModItems.ARROGANT_WATER_DRAGON_KING.get()) || offhand.is(ModItems.ARROGANT_WATER_DRAGON_KING.get())) {
            return new SkillHudStatePayload(
                    SkillHudStatePayload.WATER_DRAGON,
                    ArrogantWaterDragonSkillHandler.cooldownRemainingTicks(player),
                    ArrogantWaterDragonSkillHandler.cooldownTotalTicks(),
                    ArrogantWaterDragonSecondSkillHandler.cooldownRemainingTicks(player),
                    ArrogantWaterDragonSecondSkillHandler.cooldownTotalTicks(),
                    ArrogantWaterDragonThirdSkillHandler.cooldownRemainingTicks(player),
                    ArrogantWaterDragonThirdSkillHandler.cooldownTotalTicks(),
                    ArrogantWaterDragonUltimateSkillHandler.cooldownRemainingTicks(player),
                    ArrogantWaterDragonUltimateSkillHandler.cooldownTotalTicks()
            );
        }
        // Chosen by the handler's canUseSkill test rather than by held items. Its first total is
        // read per player, while its other totals are not.
        if (ChantingDemonSkillHandler.canUseSkill(player)) {
            return new SkillHudStatePayload(
                    SkillHudStatePayload.CHANTING_DEMON,
                    ChantingDemonSkillHandler.cooldownRemainingTicks(player),
                    ChantingDemonSkillHandler.cooldownTotalTicks(player),
                    ChantingDemonBindingHandler.cooldownRemainingTicks(player),
                    ChantingDemonBindingHandler.cooldownTotalTicks(),
                    0,
                    0,
                    ChantingDemonUltimateHandler.cooldownRemainingTicks(player),
                    ChantingDemonUltimateHandler.cooldownTotalTicks()
            );
        }
        if (main.is(ModItems.UNNAMED_SHORT_SWORD.get()) || offhand.is(ModItems.UNNAMED_SHORT_SWORD.get())) {
            return new SkillHudStatePayload(
                    SkillHudStatePayload.UNNAMED_SHORT_SWORD,
                    UnnamedShortSwordSkillHandler.cooldownRemainingTicks(player),
                    UnnamedShortSwordSkillHandler.cooldownTotalTicks(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
            );
        }
        // Plain staff fills the first and ultimate slots and leaves second and third at 0.
        if (main.is(ModItems.PLAIN_STAFF.get()) || offhand.is(ModItems.PLAIN_STAFF.get())) {
            return new SkillHudStatePayload(
                    SkillHudStatePayload.PLAIN_STAFF,
                    TimeDeprivationRaySkillHandler.cooldownRemainingTicks(player),
                    TimeDeprivationRaySkillHandler.cooldownTotalTicks(),
                    0,
                    0,
                    0,
                    0,
                    TimeDomainSkillHandler.cooldownRemainingTicks(player),
                    TimeDomainSkillHandler.cooldownTotalTicks()
            );
        }
        if (isFusionBracelet(main, offhand)) {
            return new SkillHudStatePayload(
                    SkillHudStatePayload.FATE_BOND,
                    FateBondSkillHandler.cooldownRemainingTicks(player),
                    FateBondSkillHandler.cooldownTotalTicks(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
            );
        }
        return emptyState();
    }

    /**
     * Remaining ticks come from JudgmentSkillController for each skill type, and totals come from
     * each type's cooldownTicks. The restricted variant shows only the first two skills and leaves
     * third and ultimate at 0.
     */
    private static SkillHudStatePayload judgmentState(ServerPlayer player, boolean restricted) {
        JudgmentSkillType first = JudgmentSkillType.ALL_CREATION_PUNISHMENT;
        JudgmentSkillType second = JudgmentSkillType.SANCTION_IMPACT;
        if (restricted) {
            return new SkillHudStatePayload(
                    SkillHudStatePayload.RESTRICTED_JUDGMENT,
                    JudgmentSkillController.cooldownRemainingTicks(player, first),
                    first.cooldownTicks(),
                    JudgmentSkillController.cooldownRemainingTicks(player, second),
                    second.cooldownTicks(),
                    0,
                    0,
                    0,
                    0
            );
        }

        JudgmentSkillType third = JudgmentSkillType.LIFE_ARBITRATION;
        JudgmentSkillType ultimate = JudgmentSkillType.END_DIMENSION_JUDGMENT;
        return new SkillHudStatePayload(
                SkillHudStatePayload.JUDGMENT,
                JudgmentSkillController.cooldownRemainingTicks(player, first),
                first.cooldownTicks(),
                JudgmentSkillController.cooldownRemainingTicks(player, second),
                second.cooldownTicks(),
                JudgmentSkillController.cooldownRemainingTicks(player, third),
                third.cooldownTicks(),
                JudgmentSkillController.cooldownRemainingTicks(player, ultimate),
                ultimate.cooldownTicks()
        );
    }

    /**
     * True when either hand holds the full or the restricted Judgment.
     */
    private static boolean isJudgment(ItemStack main, ItemStack offhand) {
        return main.is(ModItems.JUDGMENT.get())
                || main.is(ModItems.RESTRICTED_JUDGMENT.get())
                || offhand.is(ModItems.JUDGMENT.get())
                || offhand.is(ModItems.RESTRICTED_JUDGMENT.get());
    }

    /**
     * True when either hand holds the blue or the red bond.
     */
    private static boolean isFusionBracelet(ItemStack main, ItemStack offhand) {
        return main.is(ModItems.BLUE_BOND.get())
                || main.is(ModItems.RED_BOND.get())
                || offhand.is(ModItems.BLUE_BOND.get())
                || offhand.is(ModItems.RED_BOND.get());
    }

    /**
     * Weapon NONE with every slot at 0. A later switch to a real weapon still bumps all slot
     * revisions through the weapon id check.
     */
    private static SkillHudStatePayload emptyState() {
        return new SkillHudStatePayload(SkillHudStatePayload.NONE, 0, 0, 0, 0, 0, 0, 0, 0);
    }
}
