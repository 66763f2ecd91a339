/*
 * Client-side state for the demonic form's phases. A per-player map, keyed by entity id, records
 * each player's phase and end time. When a BERSERK form ends, the player passes through a short
 * DISAPPEARING phase. A single local phase drives this client. setPhase and refreshLocalPhase
 * choose it from the local player or an id that FateBondClientState reports as a local fusion
 * participant. setLocalPhase applies it: it saves and restores the camera, locks the hotbar slot
 * and forwards the phase to the HUD. The input, camera, screen and countdown methods then act on
 * that local phase.
 */
package net.jalbelio.nera_jadis.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class ChantingDemonUltimateClientState {
    /**
     * Phase codes shared by the per-player map and the local phase. NONE is also the default for
     * unknown ids.
     */
    public static final int NONE = 0;
    public static final int EMPOWERED = 1;
    public static final int BERSERK = 2;
    public static final int DISAPPEARING = 3;

    /**
     * How long, in game ticks, a player stays DISAPPEARING after a BERSERK form ends. That is one
     * second at 20 ticks per second.
     */
    private static final long DISAPPEAR_TICKS = 20L;
    private static final Map<Integer, Integer> PLAYER_PHASES = new HashMap<>();
    /**
     * Game time at which each DISAPPEARING entry expires. getPhase checks this on read and prunes
     * expired entries.
     */
    private static final Map<Integer, Long> DISAPPEAR_END_TIMES = new HashMap<>();
    /**
     * Game time at which each active phase ends. refreshLocalPhase uses it to pass the remaining
     * duration to a newly chosen phase.
     */
    private static final Map<Integer, Long> PLAYER_PHASE_END_TIMES = new HashMap<>();

    /**
     * Phase applied to this client's controls and HUD. It may come from a fusion participant
     * rather than the local player.
     */
    private static int phase = NONE;
    /**
     * Camera mode saved on entering BERSERK, which forces third person. It is null when nothing is
     * saved.
     */
    private static CameraType previousCamera;
    /**
     * Game time at which the local phase ends. Only the countdown reads it.
     */
    private static long phaseEndGameTime;
    /**
     * Hotbar slot captured when the local phase becomes active, or -1 when there is none.
     */
    private static int lockedHotbarSlot = -1;
    /**
     * Entity the berserk view turns toward, or -1 when none is set. setTargetEntityId sets it.
     */
    private static int targetEntityId = -1;

    private ChantingDemonUltimateClientState() {
    }

    /**
     * Records the update for that player first. It then applies the phase locally only if the id
     * is the local player's or a local fusion participant's.
     */
    public static void setPhase(int playerEntityId, int newPhase, int durationTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = gameTime(minecraft);
        if (newPhase == NONE) {
            // Ending BERSERK starts DISAPPEARING instead of removing the entry. At game time 1000,
            // for example, it lasts until 1020. Without a level the entry is simply removed.
            if (PLAYER_PHASES.getOrDefault(playerEntityId, NONE) == BERSERK && minecraft.level != null) {
                PLAYER_PHASES.put(playerEntityId, DISAPPEARING);
                DISAPPEAR_END_TIMES.put(playerEntityId, minecraft.level.getGameTime() + DISAPPEAR_TICKS);
            } else {
                PLAYER_PHASES.remove(playerEntityId);
                DISAPPEAR_END_TIMES.remove(playerEntityId);
            }
            PLAYER_PHASE_END_TIMES.remove(playerEntityId);
        } else {
            PLAYER_PHASES.put(playerEntityId, newPhase);
            DISAPPEAR_END_TIMES.remove(playerEntityId);
            // A negative duration is clamped to zero, so the end time is never earlier than now.
            PLAYER_PHASE_END_TIMES.put(playerEntityId, now + Math.max(0, durationTicks));
        }
        if (minecraft.player == null ||
                (minecraft.player.getId() != playerEntityId && !FateBondClientState.isLocalFusionParticipant(playerEntityId))) {
            return;
        }

        // Repeating the current phase only extends its end time. This avoids redoing the camera
        // save and hotbar capture made on entry.
        if (newPhase != NONE && newPhase == phase) {
            phaseEndGameTime = now + Math.max(0, durationTicks);
            return;
        }
        setLocalPhase(newPhase, durationTicks, minecraft);
    }

    /**
     * Chooses the phase this client follows. It is the local player's own phase unless that is
     * NONE or DISAPPEARING. In that case it is the first active fusion participant found in the
     * map; HashMap order is unspecified, so with several participants any one may be picked.
     */
    public static void refreshLocalPhase() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        int localId = minecraft.player.getId();
        int selectedId = localId;
        int selectedPhase = PLAYER_PHASES.getOrDefault(localId, NONE);
        if (selectedPhase == NONE || selectedPhase == DISAPPEARING) {
            for (Map.Entry<Integer, Integer> entry : PLAYER_PHASES.entrySet()) {
                if (entry.getValue() == NONE ||
                        entry.getValue() == DISAPPEARING ||
                        !FateBondClientState.isLocalFusionParticipant(entry.getKey())) {
                    continue;
                }
                selectedId = entry.getKey();
                selectedPhase = entry.getValue();
                break;
            }
        }

        // A form that is only disappearing has ended for the local controls
        if (selectedPhase == NONE || selectedPhase == DISAPPEARING) {
            if (phase != NONE) {
                setLocalPhase(NONE, 0, minecraft);
            }
            return;
        }
        if (selectedId != localId && !FateBondClientState.isLocalFusionParticipant(selectedId)) {
            return;
        }
        if (phase != selectedPhase) {
            // Turns the stored end time into remaining ticks; an end of 1200 at time 1150 gives
            // 50. A missing or already passed end time gives zero.
            long end = PLAYER_PHASE_END_TIMES.getOrDefault(selectedId, gameTime(minecraft));
            setLocalPhase(selectedPhase, (int) Math.max(0, end - gameTime(minecraft)), minecraft);
        }
    }

    /**
     * Applies a phase to this client. wasActive is read before anything changes, so the hotbar
     * slot is captured only on the step from inactive to active. The camera checks also compare
     * against the old phase before it is overwritten.
     */
    private static void setLocalPhase(int newPhase, int durationTicks, Minecraft minecraft) {
        boolean wasActive = isActive();
        if (newPhase == BERSERK && phase != BERSERK) {
            previousCamera = minecraft.options.getCameraType();
        } else if (phase == BERSERK && newPhase != BERSERK && previousCamera != null) {
            minecraft.options.setCameraType(previousCamera);
            previousCamera = null;
        }
        phase = newPhase;
        phaseEndGameTime = minecraft.level == null ? 0 : minecraft.level.getGameTime() + Math.max(0, durationTicks);
        DemonicFormHudClientState.setPhase(newPhase, durationTicks);
        if (!wasActive && isActive() && minecraft.player != null) {
            lockedHotbarSlot = minecraft.player.getInventory().selected;
        } else if (!isActive()) {
            lockedHotbarSlot = -1;
            targetEntityId = -1;
        }
    }

    public static boolean isEmpowered() {
        return phase == EMPOWERED;
    }

    public static boolean isBerserk() {
        return phase == BERSERK;
    }

    public static boolean isActive() {
        return phase != NONE;
    }

    /**
     * Returns a player's recorded phase. An expired DISAPPEARING entry is removed only when this
     * method reads it.
     */
    public static int getPhase(int playerEntityId) {
        int playerPhase = PLAYER_PHASES.getOrDefault(playerEntityId, NONE);
        Minecraft minecraft = Minecraft.getInstance();
        // A missing expiry time defaults to 0, which any game time has reached, so such an entry
        // expires at once.
        if (playerPhase == DISAPPEARING && minecraft.level != null &&
                minecraft.level.getGameTime() >= DISAPPEAR_END_TIMES.getOrDefault(playerEntityId, 0L)) {
            PLAYER_PHASES.remove(playerEntityId);
            DISAPPEAR_END_TIMES.remove(playerEntityId);
            return NONE;
        }
        return playerPhase;
    }

    public static void setTargetEntityId(int entityId) {
        targetEntityId = entityId;
    }

    /**
     * Releases keys according to the local phase. Any active phase blocks swapping hands. It also
     * blocks dropping while the chanting demon blade or scabbard is in the main hand. BERSERK
     * further blocks the inventory, hotbar, drop, pick, movement, attack, use and perspective
     * keys. It pins the held slot and turns the player toward the target.
     */
    public static void suppressBerserkControl() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isActive() || minecraft.player == null || minecraft.level == null) {
            return;
        }
        minecraft.options.keySwapOffhand.setDown(false);
        if (minecraft.player.getMainHandItem().is(ModItems.CHANTING_DEMON_BLADE.get()) ||
                minecraft.player.getMainHandItem().is(ModItems.CHANTING_DEMON_SCABBARD.get())) {
            minecraft.options.keyDrop.setDown(false);
        }
        if (!isBerserk()) {
            return;
        }

        minecraft.options.keyInventory.setDown(false);
        // Puts back the slot captured on activation, so the held item cannot change.
        if (lockedHotbarSlot >= 0) {
            minecraft.player.getInventory().selected = lockedHotbarSlot;
        }
        for (KeyMapping key : minecraft.options.keyHotbarSlots) {
            key.setDown(false);
        }
        minecraft.options.keyDrop.setDown(false);
        minecraft.options.keyPickItem.setDown(false);
        // Forced on every call. setLocalPhase restores the saved camera when BERSERK ends.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);

        minecraft.player.input.leftImpulse = 0.0F;
        minecraft.player.input.forwardImpulse = 0.0F;
        minecraft.player.input.jumping = false;
        minecraft.player.input.shiftKeyDown = false;
        minecraft.options.keyUp.setDown(false);
        minecraft.options.keyDown.setDown(false);
        minecraft.options.keyLeft.setDown(false);
        minecraft.options.keyRight.setDown(false);
        minecraft.options.keyJump.setDown(false);
        minecraft.options.keyShift.setDown(false);
        minecraft.options.keySprint.setDown(false);
        minecraft.options.keyAttack.setDown(false);
        minecraft.options.keyUse.setDown(false);
        minecraft.options.keyTogglePerspective.setDown(false);
        faceCurrentTarget(minecraft);
    }

    /**
     * Eases the player's rotation toward the target's eyes, by at most 18 degrees of yaw and 14 of
     * pitch per call, so the turn is gradual. It does nothing if the id is not a living entity or
     * the target is dead.
     */
    private static void faceCurrentTarget(Minecraft minecraft) {
        if (!(minecraft.level.getEntity(targetEntityId) instanceof LivingEntity target) || !target.isAlive()) {
            return;
        }
        Vec3 delta = target.getEyePosition().subtract(minecraft.player.getEyePosition());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // atan2 measures from +X, and subtracting 90 gives Minecraft yaw, where 0 faces +Z. A
        // target straight along +Z gives atan2 of 90 degrees, so yaw 0. Pitch is negated because
        // positive pitch looks down.
        float targetYaw = (float) (Mth.atan2(delta.z, delta.x) * 180.0D / Math.PI) - 90.0F;
        float targetPitch = (float) -(Mth.atan2(delta.y, horizontal) * 180.0D / Math.PI);
        float yaw = Mth.approachDegrees(minecraft.player.getYRot(), targetYaw, 18.0F);
        float pitch = Mth.approachDegrees(minecraft.player.getXRot(), targetPitch, 14.0F);
        minecraft.player.setYRot(yaw);
        minecraft.player.setXRot(pitch);
        minecraft.player.setYHeadRot(yaw);
        minecraft.player.setYBodyRot(yaw);
    }

    /**
     * Sets the rendered camera to the exact direction of the target each frame, using the same
     * formulas as faceCurrentTarget. Meanwhile the player's own rotation turns toward it
     * gradually.
     */
    public static void lockCameraToTarget(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isBerserk() || minecraft.player == null || minecraft.level == null ||
                !(minecraft.level.getEntity(targetEntityId) instanceof LivingEntity target) || !target.isAlive()) {
            return;
        }
        Vec3 delta = target.getEyePosition().subtract(minecraft.player.getEyePosition());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        event.setYaw((float) (Mth.atan2(delta.z, delta.x) * 180.0D / Math.PI) - 90.0F);
        event.setPitch((float) -(Mth.atan2(delta.y, horizontal) * 180.0D / Math.PI));
    }

    /**
     * During BERSERK any container screen is refused: the player's open container is closed and
     * the opening is canceled.
     */
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (isBerserk() && event.getNewScreen() instanceof AbstractContainerScreen<?>) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                minecraft.player.closeContainer();
            }
            event.setCanceled(true);
        }
    }

    public static void renderCountdown(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isActive() || minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) {
            return;
        }
        long remainingTicks = Math.max(0L, phaseEndGameTime - minecraft.level.getGameTime());
        // Rounds remaining ticks up to whole seconds. 1 to 20 ticks show 1, 21 shows 2, and only 0
        // shows 0.
        long seconds = (remainingTicks + 19L) / 20L;
        Component text = Component.translatable(
                isBerserk() ? "hud.nera_jadis.demonic_armor_berserk_countdown" : "hud.nera_jadis.demonic_armor_countdown",
                seconds);
        // ARGB colors, red for BERSERK and blue otherwise.
        int color = isBerserk() ? 0xFFFF5555 : 0xFF55AAFF;
        DemonicFormHudClientState.renderCountdown(event.getGuiGraphics(), text, color);
    }

    /**
     * Returns 0 when no level is loaded, so callers can run without a world.
     */
    private static long gameTime(Minecraft minecraft) {
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    /**
     * Wipes all player records and the HUD state. It then applies NONE locally, which restores any
     * saved camera and releases the slot lock and the target.
     */
    public static void clear() {
        PLAYER_PHASES.clear();
        DISAPPEAR_END_TIMES.clear();
        PLAYER_PHASE_END_TIMES.clear();
        DemonicFormHudClientState.clear();
        setLocalPhase(NONE, 0, Minecraft.getInstance());
    }
}
