/*
 * Keeps the client's copy of the held weapon's skill cooldowns and draws them as a centred row of
 * icons near the bottom of the screen. Server updates arrive through onStateEvent or apply, are
 * filtered by packet and per-slot revision, and replace the shared state as a whole. Between
 * packets, each slot counts down locally from the moment it was received. Rendering runs either
 * from the normal HUD pass or, while chat is open, after the chat screen draws, and it draws only
 * while the player still holds the matching item. Both the update path and the render path first
 * drop all state when the connection or level object changes.
 */
package net.jalbelio.nera_jadis.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.jalbelio.nera_jadis.event.SkillHudStateEvent;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class SkillHudClientState {
    /**
     * Single icon used for the FATE_BOND weapon's only slot in place of the per-slot set.
     */
    private static final ResourceLocation FUSION_ICON =
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/gui/rong.png");

    /**
     * Per-slot icons chosen through iconIndex; index 3 is also reused for the position that shows
     * the ultimate on the two weapons whose slots are remapped.
     */
    private static final ResourceLocation[] SKILL_ICONS = {
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/gui/skill_1.png"),
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/gui/skill_2.png"),
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/gui/skill_3.png"),
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/gui/skill_4.png")};

    /**
     * Replaced as a whole and never changed in place; readers copy it to a local once, so one
     * frame works on a single snapshot.
     */
    private static volatile State state = State.EMPTY;
    /**
     * Connection and level seen on the last check, compared with == by resetRevisionForNewSession.
     */
    private static Object observedConnection;
    private static ClientLevel observedLevel;
    /**
     * Highest positive packet revision applied in this session; Long.MIN_VALUE lets the first
     * positive revision through.
     */
    private static long lastRevision = Long.MIN_VALUE;

    private SkillHudClientState() {}

    /**
     * Applies a server state update. The volatile replacement publishes the complete four-slot
     * state as one unit to the renderer.
     */
    public static void apply(SkillHudStatePayload payload) {
        // Runs first so that a packet from a new connection or level is judged against a fresh
        // lastRevision rather than the previous session's.
        resetRevisionForNewSession();
        long packetRevision = payload.revision();
        // Positive revisions must strictly increase: with lastRevision 7, a packet numbered 7 or
        // lower is dropped and 8 is applied. A zero or negative revision skips this check and
        // leaves lastRevision unchanged.
        if (packetRevision > 0L && packetRevision <= lastRevision) return;
        if (packetRevision > 0L) lastRevision = packetRevision;

        // One timestamp for all four slots, so their local countdowns start together.
        long receivedNanos = System.nanoTime();
        State previous = state;
        // A weapon change counts as a hard reset, so cooldowns of the previous weapon are never
        // carried over or extrapolated into the new one.
        boolean hardReset = previous.weaponId != payload.weaponId() || payload.hardReset();
        state = new State(payload.weaponId(),
                reconcile(previous.first, payload.firstRemaining(), payload.firstTotal(),
                        payload.firstRevision(), packetRevision, receivedNanos, hardReset),
                reconcile(previous.second, payload.secondRemaining(), payload.secondTotal(),
                        payload.secondRevision(), packetRevision, receivedNanos, hardReset),
                reconcile(previous.third, payload.thirdRemaining(), payload.thirdTotal(),
                        payload.thirdRevision(), packetRevision, receivedNanos, hardReset),
                reconcile(previous.ultimate, payload.ultimateRemaining(), payload.ultimateTotal(),
                        payload.ultimateRevision(), packetRevision, receivedNanos, hardReset));
    }

    private static SkillSlotState reconcile(SkillSlotState oldSlot, int remaining, int total,
                                            long slotRevision, long packetRevision,
                                            long receivedNanos, boolean hardReset) {
        // Negative values from the payload are treated as zero.
        remaining = Math.max(0, remaining);
        total = Math.max(0, total);
        // A slot without its own revision falls back to the packet revision.
        long effectiveRevision = slotRevision > 0L ? slotRevision : packetRevision;

        // A slot update older than the one already applied is ignored.
        if (!hardReset && effectiveRevision > 0L && oldSlot.revision > 0L
                && effectiveRevision < oldSlot.revision) return oldSlot;

        // Starts a new countdown base when forced, when the old slot was never received (EMPTY has
        // receivedNanos 0), or when the total changed, since the old base then describes a
        // different cooldown.
        if (hardReset || oldSlot.receivedNanos <= 0L || total != oldSlot.cooldownTotal) {
            return new SkillSlotState(remaining, total, effectiveRevision, receivedNanos);
        }
        // What the old countdown shows at this packet's arrival time, which is the value the
        // server's number is compared against.
        int extrapolated = oldSlot.remaining(receivedNanos);

        // A zero must not cancel a still-running cooldown when the total and weapon have not
        // changed. Real cancellations include a total change or a hard reset and are applied
        // immediately.
        if (!hardReset && remaining == 0 && extrapolated > 0) {
            return oldSlot.withRevision(Math.max(oldSlot.revision, effectiveRevision));
        }
        // Agreement keeps the old base, so the displayed countdown neither jumps nor restarts.
        // Example: raw 100 received at t, then a packet 1 s later gives extrapolated 100 - 20 =
        // 80; a server value of 80 keeps the base, while 85 re-bases the slot to 85 at the new
        // time.
        if (remaining == extrapolated) {
            // The old countdown reached zero only through extrapolation; storing an explicit zero
            // means the slot no longer depends on elapsed time.
            if (remaining == 0 && oldSlot.rawRemaining != 0) {
                return new SkillSlotState(0, total, effectiveRevision, receivedNanos);
            }
            return oldSlot.withRevision(effectiveRevision);
        }

        // Otherwise re-base the countdown on the server value.
        return new SkillSlotState(remaining, total, effectiveRevision, receivedNanos);
    }

    /**
     * Event-bus entry point that forwards to apply.
     */
    public static void onStateEvent(SkillHudStateEvent event) {
        apply(event.payload());
    }

    /**
     * Draws the HUD on top of an open chat screen; other screens get no HUD.
     */
    public static void renderAfterScreen(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof ChatScreen) render(event.getGuiGraphics(), true);
    }

    /**
     * Normal HUD pass, which is skipped while any screen is open because the chat path covers that
     * case.
     */
    public static void render(GuiGraphics graphics) {
        render(graphics, false);
    }

    private static void render(GuiGraphics graphics, boolean screenLayer) {
        Minecraft minecraft = Minecraft.getInstance();
        // Also called here so that a session change clears the HUD even when no packet arrives.
        resetRevisionForNewSession();
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) return;

        // With a screen open, the HUD is only drawn through the chat screen layer.
        if (!screenLayer && minecraft.screen != null) return;
        ItemStack mainHand = minecraft.player.getMainHandItem();
        ItemStack offHand = minecraft.player.getOffhandItem();
        State current = state;
        // The client-side holding check hides the HUD as soon as the item leaves both hands,
        // without waiting for a server update.
        if (current.weaponId == SkillHudStatePayload.NONE || !isStillHolding(mainHand, offHand, current.weaponId)) return;

        int slots = current.slotCount();
        if (slots <= 0) return;
        int icon = 32;
        int gap = 4;
        // Example of the row width and centring: four slots give 4 × 32 + 3 × 4 = 140 px, starting
        // at (guiWidth - 140) / 2.
        int totalWidth = slots * icon + (slots - 1) * gap;
        int left = (graphics.guiWidth() - totalWidth) / 2;
        int top = hudTop(graphics, minecraft);

        // The finally block pops the pose even if drawing throws, which keeps the pose stack
        // balanced.
        graphics.pose().pushPose();
        try {
            for (int slot = 0; slot < slots; slot++) {
                // Remaining ticks are extrapolated at draw time, so the icons count down between
                // packets.
                int remaining = current.remaining(slot);
                int total = current.total(slot);
                drawIcon(graphics, left + slot * (icon + gap), top, slot,
                        current.weaponId, remaining, total);
            }
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Maps the weapon id to the item or items that must be held; unknown ids return false, which
     * keeps the HUD hidden.
     */
    private static boolean isStillHolding(ItemStack mainHand, ItemStack offHand, int weaponId) {
        return switch (weaponId) {
            case SkillHudStatePayload.JUDGMENT -> is(mainHand, offHand, ModItems.JUDGMENT.get());
            case SkillHudStatePayload.RESTRICTED_JUDGMENT -> is(mainHand, offHand, ModItems.RESTRICTED_JUDGMENT.get());
            case SkillHudStatePayload.SKY_SPEAR -> is(mainHand, offHand, ModItems.SKY_SPEAR.get());
            case SkillHudStatePayload.WATER_DRAGON -> is(mainHand, offHand, ModItems.ARROGANT_WATER_DRAGON_KING.get());
            // This weapon needs both parts in fixed hands: the blade in the main hand and the
            // scabbard in the off hand.
            case SkillHudStatePayload.CHANTING_DEMON -> mainHand.is(ModItems.CHANTING_DEMON_BLADE.get())
                    && offHand.is(ModItems.CHANTING_DEMON_SCABBARD.get());
            case SkillHudStatePayload.UNNAMED_SHORT_SWORD -> is(mainHand, offHand, ModItems.UNNAMED_SHORT_SWORD.get());
            case SkillHudStatePayload.FATE_BOND -> isFusionBracelet(mainHand, offHand);
            case SkillHudStatePayload.PLAIN_STAFF -> is(mainHand, offHand, ModItems.PLAIN_STAFF.get());
            default -> false;
        };
    }

    private static boolean isFusionBracelet(ItemStack mainHand, ItemStack offHand) {
        // Either bond form in either hand counts.
        return mainHand.is(ModItems.BLUE_BOND.get()) || mainHand.is(ModItems.RED_BOND.get())
                || offHand.is(ModItems.BLUE_BOND.get()) || offHand.is(ModItems.RED_BOND.get());
    }

    /**
     * True when either hand holds the item.
     */
    private static boolean is(ItemStack mainHand, ItemStack offHand, Item item) {
        return mainHand.is(item) || offHand.is(item);
    }

    private static void resetRevisionForNewSession() {
        Minecraft minecraft = Minecraft.getInstance();
        Object newConnection = minecraft.getConnection();
        ClientLevel newLevel = minecraft.level;
        // Compared by identity; the same two objects mean the same session, so nothing is reset.
        if (newConnection == observedConnection && newLevel == observedLevel) return;

        // Revisions are only comparable within one connection and level; start over when either
        // changes.
        observedConnection = newConnection;
        observedLevel = newLevel;
        lastRevision = Long.MIN_VALUE;
        // Also clears the HUD, so cooldowns from the old session are never drawn.
        state = State.EMPTY;
    }

    /**
     * Places the row above the taller of the two status-bar stacks, reserving at least 72 px from
     * the bottom and never placing it above y = 8. Example: guiHeight 240 with stacks of 49 and 39
     * reserves max(72, 49 + 24) = 73, giving top 167.
     */
    private static int hudTop(GuiGraphics graphics, Minecraft minecraft) {
        int statusHeight = Math.max(minecraft.gui.leftHeight, minecraft.gui.rightHeight);
        int bottomGap = 24;
        int reservedHeight = Math.max(72, statusHeight + bottomGap);
        return Math.max(8, graphics.guiHeight() - reservedHeight);
    }

    private static void drawIcon(GuiGraphics graphics, int x, int y, int slot,
                                 int weaponId, int remaining, int total) {
        // A slot with no known total never shows a mask, even when ticks remain.
        boolean cooling = remaining > 0 && total > 0;

        // 16x16 icon centred in the 32x32 slot.
        int x0 = x + 8;
        int y0 = y + 8;

        // FATE_BOND always shows the fusion icon; other weapons pick their icon per slot through
        // iconIndex.
        ResourceLocation texture =
                weaponId == SkillHudStatePayload.FATE_BOND
                        ? FUSION_ICON
                        : SKILL_ICONS[iconIndex(slot, weaponId)];

        graphics.blit(texture, x0, y0, 0.0F, 0.0F, 16, 16, 16, 16);

        if (cooling) {
            drawCooldownMask(graphics, x0, y0, remaining, total);
        }
    }

    /**
     * Dims the icon and covers its bottom part in proportion to the remaining cooldown, with a
     * short edge line at the top of the covered part.
     */
    private static void drawCooldownMask(GuiGraphics g, int x, int y, int remaining, int total) {
        int size = 16;
        // Share of the cooldown left, clamped to [0, 1]; Math.max(1, total) avoids division by
        // zero.
        double fraction = Math.min(1.0D, Math.max(0.0D, (double) remaining / Math.max(1, total)));
        // At least one row is always covered, so a nearly finished cooldown still shows. Example:
        // 30 of 100 ticks gives 0.3 × 16 = 4.8, rounded up to 5 rows.
        int covered = Math.max(1, (int) Math.ceil(size * fraction));
        int bottom = y + size;

        // A translucent full mask keeps the icon visible; the darker bottom band shows the
        // remaining share of the cooldown.
        g.fill(x, y, x + size, y + size, 0x66505050);
        g.fill(x, bottom - covered, x + size, bottom, 0x80101018);

        // Up to three edge rows are drawn from the band's top, with the middle one inset by 2 px;
        // the loop stops at the icon's bottom, so a one-row band gets a single line.
        int scanTop = bottom - covered;
        for (int row = 0; row < 3 && scanTop + row < bottom; row++) {
            int inset = row == 1 ? 2 : 0;
            g.fill(x + inset, scanTop + row, x + size - inset, scanTop + row + 1, 0x90282838);
        }
    }

    /**
     * Keeps the icon matched to the data that visualSlot shows: the position that displays the
     * ultimate uses icon 3. Every other position uses its own index, capped at the last icon.
     */
    private static int iconIndex(int slot, int weaponId) {
        if (weaponId == SkillHudStatePayload.CHANTING_DEMON && slot == 2) return 3;
        if (weaponId == SkillHudStatePayload.PLAIN_STAFF && slot == 1) return 3;
        return Math.min(slot, SKILL_ICONS.length - 1);
    }

    /**
     * 50 ms per tick, which is 20 countdown ticks per second.
     */
    private static final long COOLDOWN_TICK_NANOS = 50_000_000L;

    /**
     * Immutable snapshot of one weapon's four cooldown slots as received; which of them are drawn
     * depends on the weapon.
     */
    private record State(int weaponId,
                         SkillSlotState first,
                         SkillSlotState second,
                         SkillSlotState third,
                         SkillSlotState ultimate) {
        private static final State EMPTY = new State(SkillHudStatePayload.NONE,
                SkillSlotState.EMPTY, SkillSlotState.EMPTY,
                SkillSlotState.EMPTY, SkillSlotState.EMPTY);

        /**
         * Number of icons drawn for each weapon; 0 for NONE or an unknown id stops rendering.
         */
        private int slotCount() {
            return switch (weaponId) {
                case SkillHudStatePayload.JUDGMENT, SkillHudStatePayload.WATER_DRAGON -> 4;
                case SkillHudStatePayload.RESTRICTED_JUDGMENT, SkillHudStatePayload.SKY_SPEAR -> 2;
                case SkillHudStatePayload.CHANTING_DEMON -> 3;
                case SkillHudStatePayload.UNNAMED_SHORT_SWORD, SkillHudStatePayload.FATE_BOND -> 1;
                case SkillHudStatePayload.PLAIN_STAFF -> 2;
                default -> 0;
            };
        }

        private int remaining(int slot) {
            return visualSlot(slot).remaining(System.nanoTime());
        }

        private int total(int slot) {
            return visualSlot(slot).cooldownTotal;
        }

        /**
         * Maps an on-screen position to a stored slot. For PLAIN_STAFF, position 1 shows the
         * ultimate; for CHANTING_DEMON, position 2 does. Every other weapon uses its slots in
         * order.
         */
        private SkillSlotState visualSlot(int slot) {
            return switch (slot) {
                case 0 -> first;
                case 1 -> weaponId == SkillHudStatePayload.PLAIN_STAFF ? ultimate : second;
                case 2 -> weaponId == SkillHudStatePayload.CHANTING_DEMON ? ultimate : third;
                default -> ultimate;
            };
        }
    }

    /**
     * Cooldown of one slot as last received. The remaining ticks keep counting down on the client
     * from {@code receivedNanos} at one tick per {@link #COOLDOWN_TICK_NANOS}.
     */
    private record SkillSlotState(int rawRemaining, int cooldownTotal, long revision, long receivedNanos) {
        private static final SkillSlotState EMPTY = new SkillSlotState(0, 0, 0L, 0L);

        /**
         * A slot that was never received, or is already at zero, returns its raw value floored at
         * 0. Otherwise whole elapsed ticks are subtracted, so raw 40 after 1.26 s loses 25 ticks
         * and shows 15. Negative elapsed time counts as none.
         */
        private int remaining(long nowNanos) {
            if (receivedNanos <= 0L || rawRemaining <= 0) return Math.max(0, rawRemaining);
            long consumed = Math.max(0L, (nowNanos - receivedNanos) / COOLDOWN_TICK_NANOS);
            return (int) Math.max(0L, rawRemaining - consumed);
        }

        /**
         * Keeps the countdown base and updates only the revision, so the running countdown is not
         * restarted.
         */
        private SkillSlotState withRevision(long revision) {
            return new SkillSlotState(rawRemaining, cooldownTotal, revision, receivedNanos);
        }
    }
}
