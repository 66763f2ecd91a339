/*
 * Draws the demonic-form badge, a 128x64 animated icon at the left edge of the screen, driven by
 * phase changes passed to setPhase. Static fields form a small state machine timed in level game
 * ticks. Entering the empowered phase plays the 30-frame half appear sheet, then steps through 11
 * half icons across the remaining duration; berserk does the same with the full sheet and icons.
 * Leaving a phase starts an exit animation: half icons count backwards and then the half disappear
 * sheet plays, or the full disappear sheet plays. render itself switches the mode to HIDDEN once
 * an exit finishes, so exits only complete while the HUD is being drawn.
 */
package net.jalbelio.nera_jadis.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;

public final class DemonicFormHudClientState {
    /**
     * Each source frame is 64x32 and is drawn at double size. Sheets stack SPRITE_FRAMES frames
     * vertically, so a sheet texture is 64 pixels wide and 32*30 = 960 tall.
     */
    private static final int FRAME_WIDTH = 64;
    private static final int FRAME_HEIGHT = 32;
    private static final int DISPLAY_WIDTH = FRAME_WIDTH * 2;
    private static final int DISPLAY_HEIGHT = FRAME_HEIGHT * 2;
    private static final int SPRITE_FRAMES = 30;
    private static final int SPRITE_FRAME_TICKS = 1;
    private static final int ICON_COUNT = 11;
    /**
     * Appear and disappear sheets advance one frame per tick, so each lasts 30 ticks.
     */
    private static final int APPEAR_TICKS = SPRITE_FRAMES;
    private static final int REVERSE_TICKS_PER_ICON = 2;
    private static final ResourceLocation HALF_APPEAR = texture("half_appear");
    private static final ResourceLocation HALF_DISAPPEAR = texture("half_disappear");
    private static final ResourceLocation FULL_APPEAR = texture("full_appear");
    private static final ResourceLocation FULL_DISAPPEAR = texture("full_disappear");
    private static final ResourceLocation[] HALF_ICONS = iconSet("half_");
    private static final ResourceLocation[] FULL_ICONS = iconSet("full_mo");

    /**
     * phaseStartTick and phaseDurationTicks time the active modes. reverseStartIcon and
     * transitionStartTick time the exit modes. All values are level game ticks.
     */
    private static Mode mode = Mode.HIDDEN;
    private static long phaseStartTick;
    private static int phaseDurationTicks;
    private static int reverseStartIcon;
    private static long transitionStartTick;

    private DemonicFormHudClientState() {
    }

    /**
     * Any phase other than EMPOWERED or BERSERK is treated as leaving the current phase. When the
     * mode is HALF_REVERSE, the reverse restarts from its stored start icon at the current tick.
     * When no level exists, the start ticks are stamped as 0.
     */
    public static void setPhase(int phase, int durationTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = gameTime(minecraft);
        if (phase == ChantingDemonUltimateClientState.EMPOWERED) {
            mode = Mode.HALF_ACTIVE;
            phaseStartTick = now;
            // Clamping to at least 31 ticks leaves at least one tick for icons after the 30-tick
            // appear sheet. For example, a duration of 10 becomes 31.
            phaseDurationTicks = Math.max(APPEAR_TICKS + 1, durationTicks);
        } else if (phase == ChantingDemonUltimateClientState.BERSERK) {
            mode = Mode.FULL_ACTIVE;
            phaseStartTick = now;
            phaseDurationTicks = Math.max(APPEAR_TICKS + 1, durationTicks);
        } else if (mode == Mode.HALF_ACTIVE || mode == Mode.HALF_REVERSE) {
            // The icon showing right now becomes the starting point of the countdown, so the
            // reverse begins where the forward sweep stopped rather than at the last icon.
            reverseStartIcon = currentHalfIcon(now);
            transitionStartTick = now;
            mode = Mode.HALF_REVERSE;
        } else if (mode == Mode.FULL_ACTIVE) {
            transitionStartTick = now;
            mode = Mode.FULL_DISAPPEAR;
        } else {
            mode = Mode.HIDDEN;
        }
    }

    public static void clear() {
        mode = Mode.HIDDEN;
        phaseStartTick = 0L;
        phaseDurationTicks = 0;
        reverseStartIcon = 0;
        transitionStartTick = 0L;
    }

    public static void render(GuiGraphics graphics) {
        render(graphics, false);
    }

    /**
     * The chat screen is the only screen over which the badge is redrawn. Passing true bypasses
     * the screen-open check in render.
     */
    public static void renderAfterScreen(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof ChatScreen) {
            render(event.getGuiGraphics(), true);
        }
    }

    /**
     * Centres the text under the badge, 4 pixels below it. For example, with hudX 15 and a text 40
     * pixels wide, x = 15 + (128 - 40) / 2 = 59.
     */
    public static void renderCountdown(GuiGraphics graphics, Component text, int color) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || mode == Mode.HIDDEN) {
            return;
        }
        int x = hudX(graphics) + (DISPLAY_WIDTH - minecraft.font.width(text)) / 2;
        int y = hudY(graphics) + DISPLAY_HEIGHT + 4;
        graphics.drawString(minecraft.font, text, x, y, color, true);
    }

    private static void render(GuiGraphics graphics, boolean screenLayer) {
        Minecraft minecraft = Minecraft.getInstance();
        // Drawing is skipped when there is no player or level, when the GUI is hidden, or when the
        // mode is HIDDEN. It is also skipped when a screen is open, unless the call came from the
        // chat-screen path.
        if (minecraft.player == null
                || minecraft.level == null
                || minecraft.options.hideGui
                || (!screenLayer && minecraft.screen != null)
                || mode == Mode.HIDDEN) {
            return;
        }

        long now = minecraft.level.getGameTime();
        int x = hudX(graphics);
        int y = hudY(graphics);
        // The try/finally keeps the pose stack balanced even if a draw throws part-way.
        graphics.pose().pushPose();
        try {
            switch (mode) {
                case HALF_ACTIVE -> renderHalfActive(graphics, x, y, now);
                case FULL_ACTIVE -> renderFullActive(graphics, x, y, now);
                case HALF_REVERSE -> renderHalfReverse(graphics, x, y, now);
                case FULL_DISAPPEAR -> {
                    int elapsed = (int) Math.max(0L, now - transitionStartTick);
                    if (elapsed < APPEAR_TICKS) {
                        renderSheet(graphics, FULL_DISAPPEAR, x, y, elapsed);
                    } else {
                        mode = Mode.HIDDEN;
                    }
                }
                case HIDDEN, HALF_DISAPPEAR -> {
                }
            }
        } finally {
            graphics.pose().popPose();
        }
    }

    private static void renderHalfActive(GuiGraphics graphics, int x, int y, long now) {
        long elapsed = Math.max(0L, now - phaseStartTick);
        if (elapsed < APPEAR_TICKS) {
            renderSheet(graphics, HALF_APPEAR, x, y, (int) elapsed);
            return;
        }
        // Once the appear sheet ends, the icon index sweeps from 0 to 10 across the remaining
        // phaseDurationTicks - 30 ticks.
        drawIcon(graphics, HALF_ICONS[iconAt(elapsed - APPEAR_TICKS, phaseDurationTicks - APPEAR_TICKS)], x, y);
    }

    private static void renderFullActive(GuiGraphics graphics, int x, int y, long now) {
        long elapsed = Math.max(0L, now - phaseStartTick);
        if (elapsed < APPEAR_TICKS) {
            renderSheet(graphics, FULL_APPEAR, x, y, (int) elapsed);
            return;
        }
        drawIcon(graphics, FULL_ICONS[iconAt(elapsed - APPEAR_TICKS, phaseDurationTicks - APPEAR_TICKS)], x, y);
    }

    private static void renderHalfReverse(GuiGraphics graphics, int x, int y, long now) {
        // The reverse takes two ticks per icon. For example, from icon 6 it lasts 12 ticks: index
        // = 6 - 6*elapsed/11, so elapsed 0 shows icon 6 and elapsed 11 shows icon 0. The disappear
        // sheet then plays from tick 12 to 41, and the mode becomes HIDDEN at tick 42. From icon
        // 0, the reverse lasts a single tick.
        int reverseTicks = Math.max(1, reverseStartIcon * REVERSE_TICKS_PER_ICON);
        int elapsed = (int) Math.max(0L, now - transitionStartTick);
        if (elapsed < reverseTicks) {
            int denominator = Math.max(1, reverseTicks - 1);
            int index = reverseStartIcon - (int) ((long) reverseStartIcon * elapsed / denominator);
            drawIcon(graphics, HALF_ICONS[Math.max(0, Math.min(ICON_COUNT - 1, index))], x, y);
            return;
        }
        if (elapsed < reverseTicks + APPEAR_TICKS) {
            renderSheet(graphics, HALF_DISAPPEAR, x, y, elapsed - reverseTicks);
        } else {
            mode = Mode.HIDDEN;
        }
    }

    /**
     * Returns 0 while the appear sheet is still playing, so an early exit shows icon 0 for one
     * tick before disappearing.
     */
    private static int currentHalfIcon(long now) {
        if (mode != Mode.HALF_ACTIVE) {
            return reverseStartIcon;
        }
        long elapsed = Math.max(0L, now - phaseStartTick);
        if (elapsed < APPEAR_TICKS) {
            return 0;
        }
        return iconAt(elapsed - APPEAR_TICKS, phaseDurationTicks - APPEAR_TICKS);
    }

    /**
     * Maps elapsed ticks linearly onto icons 0 through 10, clamped at both ends, and returns the
     * last icon when no ticks are available. For example, with 170 available ticks the denominator
     * is 169: elapsed 84 gives 840/169 = 4, and elapsed 169 or more gives 10.
     */
    private static int iconAt(long elapsed, int availableTicks) {
        if (availableTicks <= 0) {
            return ICON_COUNT - 1;
        }
        int denominator = Math.max(1, availableTicks - 1);
        long clamped = Math.max(0L, Math.min(denominator, elapsed));
        return Math.max(0, Math.min(ICON_COUNT - 1, (int) (clamped * (ICON_COUNT - 1L) / denominator)));
    }

    private static void renderSheet(GuiGraphics graphics, ResourceLocation texture, int x, int y, int elapsedTicks) {
        // The frame index is clamped to 0-29, and the source v offset is frame * 32 into the
        // vertical sheet.
        int frame = Math.max(0, Math.min(SPRITE_FRAMES - 1, elapsedTicks / SPRITE_FRAME_TICKS));
        graphics.blit(texture, x, y, DISPLAY_WIDTH, DISPLAY_HEIGHT, 0, frame * FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT * SPRITE_FRAMES);
    }

    private static void drawIcon(GuiGraphics graphics, ResourceLocation texture, int x, int y) {
        graphics.blit(texture, x, y, DISPLAY_WIDTH, DISPLAY_HEIGHT, 0, 0, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT);
    }

    private static int hudX(GuiGraphics graphics) {
        // The x position scales with GUI width and never drops below 8. For example, a width of
        // 480 gives 15.
        return Math.max(8, graphics.guiWidth() / 32);
    }

    private static int hudY(GuiGraphics graphics) {
        int y = FusionHudClientState.baseHudY(graphics);
        // When the fusion HUD is visible, the badge moves down by its own height plus an 8-pixel
        // gap, 72 pixels in all, so the two do not overlap.
        return FusionHudClientState.isVisible() ? y + DISPLAY_HEIGHT + 8 : y;
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/gui/demonic_form/" + name + ".png");
    }

    private static ResourceLocation[] iconSet(String prefix) {
        ResourceLocation[] icons = new ResourceLocation[ICON_COUNT];
        for (int index = 0; index < ICON_COUNT; index++) {
            // Half icons use zero-padded, zero-based suffixes (half_00 to half_10). Full icons use
            // unpadded, one-based suffixes (full_mo1 to full_mo11).
            String suffix = prefix.equals("half_")
                    ? String.format("%02d", index)
                    : Integer.toString(index + 1);
            icons[index] = texture(prefix + suffix);
        }
        return icons;
    }

    private static long gameTime(Minecraft minecraft) {
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    /**
     * render returns early on HIDDEN, and renderCountdown draws nothing in that mode.
     */
    private enum Mode {
        HIDDEN,
        HALF_ACTIVE,
        FULL_ACTIVE,
        HALF_REVERSE,
        HALF_DISAPPEAR,
        FULL_DISAPPEAR
    }
}
