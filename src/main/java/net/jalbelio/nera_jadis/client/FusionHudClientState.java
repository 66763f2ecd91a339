/*
 * Draws a fusion HUD icon with a countdown for a fusion the local player belongs to. setFused
 * drives a Mode state for one host id: a start sets APPEARING; render plays the appear sheet, then
 * a reversed icon sweep, then switches to ACTIVE; a stop sets DISAPPEARING, whose sheet, once
 * played, calls clear() to return to HIDDEN. Times are level game ticks, measured from startTick
 * for the fusion and from transitionTick for the outro. Drawing also needs localParticipant, which
 * refreshParticipantState recomputes from FateBondClientState's partner links. Rendering runs both
 * in the normal GUI pass and after a chat screen draws, so the HUD stays visible while chatting.
 */
package net.jalbelio.nera_jadis.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public final class FusionHudClientState {
    /**
     * Source frames are 64x32 and are drawn at double size, 128x64.
     */
    private static final int FRAME_WIDTH = 64;
    private static final int FRAME_HEIGHT = 32;
    private static final int DISPLAY_WIDTH = FRAME_WIDTH * 2;
    private static final int DISPLAY_HEIGHT = FRAME_HEIGHT * 2;
    /**
     * 30 frames at 1 tick each make APPEAR_TICKS 30.
     */
    private static final int SPRITE_FRAMES = 30;
    private static final int SPRITE_FRAME_TICKS = 1;
    private static final int ICON_COUNT = 6;
    private static final int APPEAR_TICKS = SPRITE_FRAMES * SPRITE_FRAME_TICKS;
    /**
     * The reversed sweep shows icons 6 down to 2 for 2 ticks each: (6 - 1) * 2 = 10 ticks.
     */
    private static final int REVERSE_TICKS_PER_ICON = 2;
    /**
     * 1200 ticks is 60 seconds at 20 ticks per second; the countdown and the icon sweep both span
     * this.
     */
    private static final int FUSION_DURATION_TICKS = 1_200;

    private static final ResourceLocation APPEAR =
        texture("appear");
    private static final ResourceLocation DISAPPEAR =
        texture("disappear");
    /**
     * ICONS[0..5] hold textures named 1 to 6.
     */
    private static final ResourceLocation[] ICONS = iconSet();

    private static Mode mode = Mode.HIDDEN;
    /**
     * -1 means no host is tracked.
     */
    private static int hostId = -1;
    /**
     * Gates isVisible; a start can only set it, and refreshParticipantState or clear can lower it.
     */
    private static boolean localParticipant;
    private static long startTick;
    /**
     * Set only when DISAPPEARING begins; the outro timing counts from it.
     */
    private static long transitionTick;

    private FusionHudClientState() {
    }

    public static void setFused(int incomingHostId, boolean active) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = gameTime(minecraft);
        if (active) {
            // A repeat start for the shown host does not restart the animation; a different host
            // id does.
            boolean newFusion = mode == Mode.HIDDEN || hostId != incomingHostId;
            hostId = incomingHostId;
            localParticipant = localParticipant
                || FateBondClientState.isLocalFusionParticipant(incomingHostId);
            if (newFusion) {
                mode = Mode.APPEARING;
                startTick = now;
                transitionTick = 0L;
            }
            return;
        }
        // Stops for other hosts, or while the local player is not involved, are ignored.
        if (mode == Mode.HIDDEN || hostId != incomingHostId || !localParticipant) {
            return;
        }
        mode = Mode.DISAPPEARING;
        transitionTick = now;
    }

    public static void refreshParticipantState() {
        if (mode == Mode.HIDDEN || hostId < 0) {
            localParticipant = false;
        } else if (mode != Mode.DISAPPEARING) {
            localParticipant = FateBondClientState.isLocalFusionParticipant(hostId);
        }
    }

    public static void clear() {
        mode = Mode.HIDDEN;
        hostId = -1;
        localParticipant = false;
        startTick = 0L;
        transitionTick = 0L;
    }

    public static boolean isVisible() {
        return mode != Mode.HIDDEN && localParticipant;
    }

    public static void render(GuiGraphics graphics) {
        render(graphics, false);
    }

    public static void renderAfterScreen(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof ChatScreen) {
            render(event.getGuiGraphics(), true);
            renderCountdown(event.getGuiGraphics());
        }
    }

    public static void renderCountdown(RenderGuiEvent.Post event) {
        renderCountdown(event.getGuiGraphics());
    }

    private static void renderCountdown(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isVisible() || minecraft.player == null || minecraft.level == null
            || minecraft.options.hideGui || mode == Mode.DISAPPEARING) {
            return;
        }

        long remainingTicks = Math.max(0L,
            startTick + FUSION_DURATION_TICKS - minecraft.level.getGameTime());
        // Rounds up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2, and 0 ticks gives 0.
        long seconds = (remainingTicks + 19L) / 20L;
        Component text = Component.literal("融合剩余：" + seconds + "秒")
            .withStyle(seconds <= 10L ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE);
        // Centres the text under the 128-pixel-wide icon, 4 pixels below it.
        int x = hudX(graphics) + (DISPLAY_WIDTH - minecraft.font.width(text)) / 2;
        int y = baseHudY(graphics) + DISPLAY_HEIGHT + 4;
        graphics.drawString(minecraft.font, text, x, y,
            seconds <= 10L ? 0xFFFF5555 : 0xFFE070FF, true);
    }

    private static void render(GuiGraphics graphics, boolean screenLayer) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isVisible() || minecraft.player == null || minecraft.level == null
            || minecraft.options.hideGui || !screenLayer && minecraft.screen != null) {
            return;
        }

        long now = minecraft.level.getGameTime();
        int x = hudX(graphics);
        int y = baseHudY(graphics);
        // popPose runs in finally, so every early return keeps the pose stack balanced.
        graphics.pose().pushPose();
        try {
            if (mode == Mode.DISAPPEARING) {
                renderDisappearing(graphics, x, y, now);
                return;
            }

            // Clamped so a game time before startTick shows the first frame.
            long elapsed = Math.max(0L, now - startTick);
            // Elapsed 0 to 29 shows appear-sheet frames 0 to 29.
            if (elapsed < APPEAR_TICKS) {
                renderSheet(graphics, APPEAR, x, y, (int) elapsed);
                return;
            }

            int reverseTicks = (ICON_COUNT - 1) * REVERSE_TICKS_PER_ICON;
            long reverseStart = APPEAR_TICKS;
            // Elapsed 30 to 39: at 30 the index is 5 - 0 = 5 (icon 6); at 38 it is 5 - 4 = 1 (icon
            // 2).
            if (elapsed < reverseStart + reverseTicks) {
                int reverseElapsed = (int) (elapsed - reverseStart);
                int reverseIndex = ICON_COUNT - 1 - Math.min(
                    ICON_COUNT - 1, reverseElapsed / REVERSE_TICKS_PER_ICON);
                drawIcon(graphics, ICONS[reverseIndex], x, y);
                return;
            }
            // The switch to ACTIVE happens only here, so it occurs only on a frame that actually
            // renders.
            mode = Mode.ACTIVE;

            long activeElapsed = elapsed - reverseStart - reverseTicks;
            // 1200 - 30 - 10 = 1160 ticks remain for the forward icon sweep.
            int availableTicks = Math.max(1, FUSION_DURATION_TICKS - APPEAR_TICKS - reverseTicks);
            drawIcon(graphics, ICONS[iconAt(activeElapsed, availableTicks)], x, y);
        } finally {
            graphics.pose().popPose();
        }
    }

    private static void renderDisappearing(GuiGraphics graphics, int x, int y, long now) {
        // At elapsed 0 the last icon is drawn; elapsed 1 to 30 plays frames 0 to 29; from 31 on
        // the state is cleared.
        int elapsed = (int) Math.max(0L, now - transitionTick);
        if (elapsed == 0) {
            drawIcon(graphics, ICONS[ICON_COUNT - 1], x, y);
            return;
        }
        if (elapsed <= SPRITE_FRAMES) {
            renderSheet(graphics, DISAPPEAR, x, y, elapsed - 1);
            return;
        }
        // Resets to HIDDEN, so later render calls return early.
        clear();
    }

    /**
     * Maps elapsed linearly onto indices 0 to 5; with 1160 ticks the denominator is 1159, so
     * elapsed 580 gives 580 * 5 / 1159 = 2, and 1159 or more gives 5.
     */
    private static int iconAt(long elapsed, int availableTicks) {
        if (availableTicks <= 1) {
            return ICON_COUNT - 1;
        }
        long denominator = availableTicks - 1L;
        long clamped = Math.max(0L, Math.min(denominator, elapsed));
        return Math.max(0, Math.min(ICON_COUNT - 1, (int) (clamped * (ICON_COUNT - 1) / denominator)));
    }

    private static void renderSheet(
        GuiGraphics graphics,
        ResourceLocation texture,
        int x,
        int y,
        int elapsedTicks
    ) {
        // Frames are stacked vertically in a 64x960 sheet, so frame n starts at v = n * 32.
        int frame = Math.max(0, Math.min(SPRITE_FRAMES - 1, elapsedTicks / SPRITE_FRAME_TICKS));
        graphics.blit(texture,
            x, y,
            DISPLAY_WIDTH, DISPLAY_HEIGHT,
            0,
            frame * FRAME_HEIGHT,
            FRAME_WIDTH, FRAME_HEIGHT,
            FRAME_WIDTH, FRAME_HEIGHT * SPRITE_FRAMES);
    }

    private static void drawIcon(
        GuiGraphics graphics, ResourceLocation texture, int x, int y
    ) {
        graphics.blit(texture,
            x, y,
            DISPLAY_WIDTH, DISPLAY_HEIGHT,
            0, 0,
            FRAME_WIDTH, FRAME_HEIGHT,
            FRAME_WIDTH, FRAME_HEIGHT);
    }

    private static int hudX(GuiGraphics graphics) {
        // 1/32 of the scaled GUI width, at least 8; e.g. width 480 gives 15.
        return Math.max(8, graphics.guiWidth() / 32);
    }

    /**
     * Package-visible, unlike hudX; 1/16 of the scaled height, at least 8, so height 270 gives 16.
     */
    static int baseHudY(GuiGraphics graphics) {
        return Math.max(8, graphics.guiHeight() / 16);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
            "nera_jadis", "textures/gui/fusion/" + name + ".png");
    }

    private static ResourceLocation[] iconSet() {
        ResourceLocation[] icons = new ResourceLocation[ICON_COUNT];
        for (int index = 0; index < ICON_COUNT; index++) {
            icons[index] = texture(Integer.toString(index + 1));
        }
        return icons;
    }

    private static long gameTime(Minecraft minecraft) {
        // 0 when no level is loaded, so a start with no level records startTick 0.
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    private enum Mode {
        HIDDEN,
        APPEARING,
        ACTIVE,
        DISAPPEARING
    }
}
