/*
 * Client-side handlers for this mod. Server-sent events are passed to animation, camera-shake and
 * client-state holders, and player rendering is adjusted around each frame. On each client tick,
 * held items and key states become skill payloads sent to the server. Hold-type skills are
 * edge-triggered: static booleans keep the previous tick's pressed state, so a press sends one
 * start payload and a release sends one release or cancel. While the local player is frozen in
 * time, remembered edges and queued clicks are discarded so nothing fires afterwards. The render
 * pre and post handlers add and then remove custom model data on fate bond stacks.
 */
package net.jalbelio.nera_jadis.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.jalbelio.nera_jadis.client.animation.JudgmentCameraShakeManager;
import net.jalbelio.nera_jadis.client.animation.PlayerCastAnimationManager;
import net.jalbelio.nera_jadis.client.animation.SkySpearChargeShakeManager;
import net.jalbelio.nera_jadis.client.animation.SkySpearDiveCameraManager;
import net.jalbelio.nera_jadis.client.particle.LightTachiClientEffectManager;
import net.jalbelio.nera_jadis.event.ChantingDemonBerserkTargetEvent;
import net.jalbelio.nera_jadis.event.ChantingDemonBindingStateEvent;
import net.jalbelio.nera_jadis.event.ChantingDemonUltimateStateEvent;
import net.jalbelio.nera_jadis.event.FateBondFusionStateEvent;
import net.jalbelio.nera_jadis.event.FateBondFusionVisibilityEvent;
import net.jalbelio.nera_jadis.event.JudgmentSkillsCanceledEvent;
import net.jalbelio.nera_jadis.event.PlayerCastAnimationEvent;
import net.jalbelio.nera_jadis.event.SkySpearChargeStateEvent;
import net.jalbelio.nera_jadis.event.TimeDeprivationRayHitEvent;
import net.jalbelio.nera_jadis.item.ChantingDemonBladeItem;
import net.jalbelio.nera_jadis.item.FateBondItem;
import net.jalbelio.nera_jadis.item.PlainStaffItem;
import net.jalbelio.nera_jadis.item.SkySpearItem;
import net.jalbelio.nera_jadis.network.payload.ArrogantWaterDragonSkillPayload;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonSkillPayload;
import net.jalbelio.nera_jadis.network.payload.FateBondSkillPayload;
import net.jalbelio.nera_jadis.network.payload.JudgmentSkillPayload;
import net.jalbelio.nera_jadis.network.payload.PlayerCastAnimationPayload;
import net.jalbelio.nera_jadis.network.payload.SkySpearSkillPayload;
import net.jalbelio.nera_jadis.network.payload.TimeDeprivationRaySkillPayload;
import net.jalbelio.nera_jadis.network.payload.TimeDomainSkillPayload;
import net.jalbelio.nera_jadis.network.payload.UnnamedShortSwordSkillPayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.skill.JudgmentSkillType;

public final class ClientGameEvents {
    /**
     * Each KeyDown flag holds whether its key and item combination counted as down on the previous
     * tick. Comparing it with this tick's value finds the press and release edges.
     */
    private static boolean skySpearChargeKeyDown;
    private static boolean skySpearSecondKeyDown;
    private static boolean waterDragonSecondKeyDown;
    private static boolean waterDragonThirdKeyDown;
    private static boolean waterDragonUltimateKeyDown;
    private static boolean fateBondKeyDown;
    private static boolean plainStaffUltimateKeyDown;
    /**
     * Set when a press sent END_EARLY. The release that follows then sends neither RELEASE nor
     * CANCEL.
     */
    private static boolean plainStaffEarlyEndSent;
    /**
     * Set to 10 after a SWING payload and lowered by one each client tick. While it is above zero,
     * main-hand attacks are cancelled.
     */
    private static int chantingDemonSwingLockTicks;
    private static boolean chantingDemonUltimateKeyDown;
    private static boolean chantingDemonBindingKeyDown;
    /**
     * Counts consecutive held ticks of the empowered ultimate key. Reaching 20 sends
     * ULTIMATE_CANCEL_FINISH.
     */
    private static int chantingDemonUltimateChargeTicks;
    /**
     * Once FINISH has gone out, this stops it being sent again and stops ABORT from being sent on
     * release.
     */
    private static boolean chantingDemonUltimateCancelSent;

    /**
     * Only static handlers and state; not meant to be instantiated.
     */
    private ClientGameEvents() {
    }

    /**
     * The three STOP ids end their effects and return early, so a stop id never reaches start. Any
     * other id starts the cast animation, and two ids also start an extra effect. SKY_SPEAR_STOP
     * goes through stopSkySpearAnimation, which also clears the animation value on held sky spear
     * stacks.
     */
    public static void onPlayerCastAnimation(PlayerCastAnimationEvent event) {
        if (event.animationId() == PlayerCastAnimationPayload.SKY_SPEAR_STOP) {
            stopSkySpearAnimation(event.playerId());
            return;
        }
        if (event.animationId() == PlayerCastAnimationPayload.HELLFIRE_STOP) {
            PlayerCastAnimationManager.stop(event.playerId());
            return;
        }
        if (event.animationId() == PlayerCastAnimationPayload.LIGHT_TACHI_STOP) {
            PlayerCastAnimationManager.stop(event.playerId());
            LightTachiClientEffectManager.stop(event.playerId());
            return;
        }
        PlayerCastAnimationManager.start(event.playerId(), event.animationId());
        if (event.animationId() == PlayerCastAnimationPayload.LIGHT_TACHI) {
            LightTachiClientEffectManager.start(event.playerId());
        }
        if (event.animationId() == PlayerCastAnimationPayload.ALL_CREATION_PUNISHMENT) {
            JudgmentCameraShakeManager.start(event.playerId());
        }
    }

    /**
     * Ends both the judgment cast animation and the judgment camera shake for the named player.
     */
    public static void onJudgmentSkillsCanceled(JudgmentSkillsCanceledEvent event) {
        PlayerCastAnimationManager.stopJudgmentAnimation(event.playerId());
        JudgmentCameraShakeManager.stop(event.playerId());
    }

    /**
     * The shake state follows the event either way. Ending a charge uses stopSkySpearAnimation
     * rather than a plain stop, so the stack's stored animation is reset too.
     */
    public static void onSkySpearChargeState(SkySpearChargeStateEvent event) {
        SkySpearChargeShakeManager.setCharging(event.playerId(), event.charging());
        if (event.charging()) {
            PlayerCastAnimationManager.start(event.playerId(), PlayerCastAnimationPayload.SKY_SPEAR_CHARGE);
        } else {
            stopSkySpearAnimation(event.playerId());
        }
    }

    /**
     * The same fused flag is written to both the HUD state and the fate bond state, keyed by the
     * host id.
     */
    public static void onFateBondFusionState(FateBondFusionStateEvent event) {
        FusionHudClientState.setFused(event.hostId(), event.active());
        FateBondClientState.setFused(event.hostId(), event.active(), event.fusedName());
    }

    public static void onFateBondFusionVisibility(FateBondFusionVisibilityEvent event) {
        FateBondClientState.setFusionVisibility(event.hostId(), event.attachedId(), event.hidden());
    }

    public static void onChantingDemonUltimateState(ChantingDemonUltimateStateEvent event) {
        ChantingDemonUltimateClientState.setPhase(event.playerEntityId(), event.phase(), event.durationTicks());
    }

    /**
     * Only the target entity id is forwarded; no player id is passed along.
     */
    public static void onChantingDemonBerserkTarget(ChantingDemonBerserkTargetEvent event) {
        ChantingDemonUltimateClientState.setTargetEntityId(event.targetEntityId());
    }

    public static void onChantingDemonBindingState(ChantingDemonBindingStateEvent event) {
        ChantingDemonBindingClientState.setActive(event.playerEntityId(), event.active());
    }

    public static void onTimeDeprivationRayHit(TimeDeprivationRayHitEvent event) {
        TimeDeprivationRayClientState.onHit(event.entityId());
    }

    /**
     * A hidden player returns before the bond model data is set. Post still runs
     * restoreBondIconModel, which removes only the value 3.
     */
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (FateBondClientState.isFusionHidden(event.getEntity().getId())) {
            // Players hidden by a fate bond fusion are not rendered.
            event.setCanceled(true);
            return;
        }
        // Both hand stacks get the worn model data before drawing. onRenderPlayerPost removes it
        // again.
        prepareWornBondModel(event.getEntity().getMainHandItem());
        prepareWornBondModel(event.getEntity().getOffhandItem());
        ItemStack mainHand = event.getEntity().getMainHandItem();
        ItemStack offHand = event.getEntity().getOffhandItem();

        // The main hand is checked first and maps to the right arm, the offhand to the left. If
        // both hands are second-charging, only the right arm pose is set.
        if (SkySpearItem.isSecondCharging(mainHand)) {
            event.getRenderer().getModel().rightArmPose = HumanoidModel.ArmPose.THROW_SPEAR;
        } else if (SkySpearItem.isSecondCharging(offHand)) {
            event.getRenderer().getModel().leftArmPose = HumanoidModel.ArmPose.THROW_SPEAR;
        }
    }

    /**
     * Undoes prepareWornBondModel after the player is drawn, so outside player rendering the stack
     * goes back to its usual model.
     */
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        restoreBondIconModel(event.getEntity().getMainHandItem());
        restoreBondIconModel(event.getEntity().getOffhandItem());
    }

    /**
     * The three shakes run first and the berserk target lock runs last, so the lock sees angles
     * the shakes have already changed.
     */
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        JudgmentCameraShakeManager.apply(event);
        SkySpearChargeShakeManager.apply(event);
        SkySpearDiveCameraManager.applyCameraShake(event);
        ChantingDemonUltimateClientState.lockCameraToTarget(event);
    }

    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        SkySpearDiveCameraManager.applyFov(event);
    }

    /**
     * Movement suppressors and effect ticks run before the frozen check, so they keep running
     * while the player is frozen.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        JudgmentCameraShakeManager.suppressLocalMovement();
        SkySpearChargeShakeManager.suppressLocalMovement();
        ChantingDemonUltimateClientState.suppressBerserkControl();
        ChantingDemonBindingClientState.suppressLocalMovement();
        LightTachiClientEffectManager.suppressLocalMovement();
        LightTachiClientEffectManager.tick();
        Minecraft minecraft = Minecraft.getInstance();
        TimeDomainClientState.tick();
        TimeDeprivationRayClientState.tick();
        FusionSkinPaletteClientState.tick();
        ChantingDemonUltimateClientState.refreshLocalPhase();
        // While frozen, any screen is closed, the inventory key's held state is cleared and all
        // input edges are reset. The early return means no skill payload is sent for the whole
        // freeze.
        if (TimeDomainClientState.isLocalPlayerFrozen()) {
            if (minecraft.screen != null) {
                // No screen may stay open while the local player is frozen in time.
                minecraft.setScreen(null);
            }
            minecraft.options.keyInventory.setDown(false);
            resetInputEdgesWhileTimeFrozen();
            return;
        }
        boolean hasPlayer = minecraft.player != null;
        // The swing lock counts down even with no player, and is then zeroed below.
        if (chantingDemonSwingLockTicks > 0) {
            chantingDemonSwingLockTicks--;
        }
        // With no player, hold and ultimate state is reset so a new session starts with no stale
        // press. The release branches below need hasPlayer, so a flag that goes false here sends
        // no payload.
        if (!hasPlayer) {
            chantingDemonSwingLockTicks = 0;
            chantingDemonUltimateKeyDown = false;
            chantingDemonUltimateChargeTicks = 0;
            chantingDemonUltimateCancelSent = false;
            chantingDemonBindingKeyDown = false;
            waterDragonSecondKeyDown = false;
            waterDragonThirdKeyDown = false;
            waterDragonUltimateKeyDown = false;
            plainStaffUltimateKeyDown = false;
            plainStaffEarlyEndSent = false;
            ChantingDemonUltimateClientState.clear();
        }
        // Fusion, palette and binding state belong to a world, so they are dropped whenever no
        // level is loaded.
        if (minecraft.level == null) {
            FateBondClientState.clear();
            FusionHudClientState.clear();
            FusionSkinPaletteClientState.clear();
            ChantingDemonBindingClientState.clear();
        }
        // Every hold check depends on this. Opening a screen therefore ends a hold on the same
        // tick, just as a key release would.
        boolean inputAvailable = hasPlayer && minecraft.screen == null;

        boolean holdingSkySpear = hasPlayer && isHoldingSkySpear(minecraft);
        boolean spearKeyDown = inputAvailable
                && holdingSkySpear
                && JudgmentKeyMappings.ALL_CREATION_PUNISHMENT.isDown();
        // A press edge sends START_CHARGING once, not every tick the key is held.
        if (spearKeyDown && !skySpearChargeKeyDown) {
            PacketDistributor.sendToServer(new SkySpearSkillPayload(SkySpearSkillPayload.START_CHARGING));
        } else if (!spearKeyDown && skySpearChargeKeyDown && hasPlayer) {
            stopLocalSkySpearCharge(minecraft);
            boolean releasedNormally = minecraft.screen == null
                    && holdingSkySpear
                    && !JudgmentKeyMappings.ALL_CREATION_PUNISHMENT.isDown();
            PacketDistributor.sendToServer(new SkySpearSkillPayload(
                    releasedNormally ? SkySpearSkillPayload.RELEASE : SkySpearSkillPayload.CANCEL));
        }
        skySpearChargeKeyDown = spearKeyDown;
        // Same edge pattern as the first charge, but the release does not stop any local
        // animation.
        boolean spearSecondKeyDown = inputAvailable
                && holdingSkySpear
                && JudgmentKeyMappings.SANCTION_IMPACT.isDown();
        if (spearSecondKeyDown && !skySpearSecondKeyDown) {
            PacketDistributor.sendToServer(new SkySpearSkillPayload(SkySpearSkillPayload.START_SECOND_CHARGING));
        } else if (!spearSecondKeyDown && skySpearSecondKeyDown && hasPlayer) {
            boolean releasedNormally = minecraft.screen == null
                    && holdingSkySpear
                    && !JudgmentKeyMappings.SANCTION_IMPACT.isDown();
            PacketDistributor.sendToServer(new SkySpearSkillPayload(
                    releasedNormally ? SkySpearSkillPayload.RELEASE_SECOND : SkySpearSkillPayload.CANCEL_SECOND));
        }
        skySpearSecondKeyDown = spearSecondKeyDown;

        // The fate bond hold has no release payload. Letting go, or losing the item or input,
        // always sends CANCEL.
        boolean holdingFateBond = hasPlayer && isHoldingFateBondCorrectly(minecraft);
        boolean bondKeyDown = inputAvailable
                && holdingFateBond
                && JudgmentKeyMappings.END_DIMENSION_JUDGMENT.isDown();
        if (bondKeyDown && !fateBondKeyDown) {
            PacketDistributor.sendToServer(new FateBondSkillPayload(FateBondSkillPayload.START_CHARGING));
        } else if (!bondKeyDown && fateBondKeyDown && hasPlayer) {
            PacketDistributor.sendToServer(new FateBondSkillPayload(FateBondSkillPayload.CANCEL));
        }
        fateBondKeyDown = bondKeyDown;

        // These flags already include inputAvailable, so they are false whenever a screen is open.
        boolean holdingChantingDemon = inputAvailable
                && isHoldingChantingDemonCorrectly(minecraft);
        boolean holdingWaterDragon = inputAvailable && isHoldingWaterDragon(minecraft);
        boolean holdingUnnamedShortSword = inputAvailable
                && isHoldingUnnamedShortSword(minecraft);
        boolean holdingPlainStaff = inputAvailable && isHoldingPlainStaff(minecraft);
        boolean plainStaffUltimateKey = holdingPlainStaff
                && JudgmentKeyMappings.END_DIMENSION_JUDGMENT.isDown();
        // On the press edge, crouching while being the local time domain caster sends END_EARLY
        // instead of starting a charge. The flag remembers that for the release.
        if (plainStaffUltimateKey && !plainStaffUltimateKeyDown) {
            if (minecraft.player.isCrouching()
                    && TimeDomainClientState.isLocalPlayerCaster()) {
                plainStaffEarlyEndSent = true;
                PacketDistributor.sendToServer(new TimeDomainSkillPayload(TimeDomainSkillPayload.END_EARLY));
            } else {
                plainStaffEarlyEndSent = false;
                PacketDistributor.sendToServer(new TimeDomainSkillPayload(TimeDomainSkillPayload.START_CHARGING));
            }
        } else if (!plainStaffUltimateKey && plainStaffUltimateKeyDown && hasPlayer) {
            // After an early end the release sends nothing. Otherwise it is RELEASE or CANCEL,
            // decided the same way as for the sky spear.
            if (!plainStaffEarlyEndSent) {
                boolean releasedNormally = minecraft.screen == null
                        && holdingPlainStaff
                        && !JudgmentKeyMappings.END_DIMENSION_JUDGMENT.isDown();
                PacketDistributor.sendToServer(new TimeDomainSkillPayload(
                        releasedNormally ? TimeDomainSkillPayload.RELEASE : TimeDomainSkillPayload.CANCEL));
            }
            plainStaffEarlyEndSent = false;
        }
        plainStaffUltimateKeyDown = plainStaffUltimateKey;
        // Binding acts only on the press edge; releasing the key sends nothing.
        boolean chantingDemonBindingKey = holdingChantingDemon
                && JudgmentKeyMappings.SANCTION_IMPACT.isDown();
        if (chantingDemonBindingKey && !chantingDemonBindingKeyDown) {
            PacketDistributor.sendToServer(new ChantingDemonSkillPayload(ChantingDemonSkillPayload.BINDING_ACTIVATE));
        }
        chantingDemonBindingKeyDown = chantingDemonBindingKey;
        // The water dragon keys are ignored while a sky spear is held. With both items,
        // SANCTION_IMPACT then starts only the sky spear second charge.
        boolean waterDragonSecondKey = holdingWaterDragon && !holdingSkySpear
                && JudgmentKeyMappings.SANCTION_IMPACT.isDown();
        if (waterDragonSecondKey && !waterDragonSecondKeyDown) {
            PacketDistributor.sendToServer(new ArrogantWaterDragonSkillPayload(
                    ArrogantWaterDragonSkillPayload.START_SECOND_CHARGING));
        } else if (!waterDragonSecondKey && waterDragonSecondKeyDown && hasPlayer) {
            boolean releasedNormally = minecraft.screen == null
                    && holdingWaterDragon
                    && !JudgmentKeyMappings.SANCTION_IMPACT.isDown();
            PacketDistributor.sendToServer(
                    new ArrogantWaterDragonSkillPayload(releasedNormally
                            ? ArrogantWaterDragonSkillPayload.RELEASE_SECOND
                            : ArrogantWaterDragonSkillPayload.CANCEL_SECOND));
        }
        waterDragonSecondKeyDown = waterDragonSecondKey;

        // Third-skill hold on LIFE_ARBITRATION, using the same press, release and cancel pattern.
        boolean waterDragonThirdKey = holdingWaterDragon && !holdingSkySpear
                && JudgmentKeyMappings.LIFE_ARBITRATION.isDown();
        if (waterDragonThirdKey && !waterDragonThirdKeyDown) {
            PacketDistributor.sendToServer(new ArrogantWaterDragonSkillPayload(
                    ArrogantWaterDragonSkillPayload.START_THIRD_CHARGING));
        } else if (!waterDragonThirdKey && waterDragonThirdKeyDown && hasPlayer) {
            boolean releasedNormally = minecraft.screen == null
                    && holdingWaterDragon
                    && !JudgmentKeyMappings.LIFE_ARBITRATION.isDown();
            PacketDistributor.sendToServer(
                    new ArrogantWaterDragonSkillPayload(releasedNormally
                            ? ArrogantWaterDragonSkillPayload.RELEASE_THIRD
                            : ArrogantWaterDragonSkillPayload.CANCEL_THIRD));
        }
        waterDragonThirdKeyDown = waterDragonThirdKey;

        // Ultimate hold on END_DIMENSION_JUDGMENT. The same key also drives the plain staff, fate
        // bond and chanting demon checks, which are tested separately.
        boolean waterDragonUltimateKey = holdingWaterDragon && !holdingSkySpear
                && JudgmentKeyMappings.END_DIMENSION_JUDGMENT.isDown();
        if (waterDragonUltimateKey && !waterDragonUltimateKeyDown) {
            PacketDistributor.sendToServer(new ArrogantWaterDragonSkillPayload(
                    ArrogantWaterDragonSkillPayload.START_ULTIMATE_CHARGING));
        } else if (!waterDragonUltimateKey && waterDragonUltimateKeyDown && hasPlayer) {
            boolean releasedNormally = minecraft.screen == null
                    && holdingWaterDragon
                    && !JudgmentKeyMappings.END_DIMENSION_JUDGMENT.isDown();
            PacketDistributor.sendToServer(
                    new ArrogantWaterDragonSkillPayload(releasedNormally
                            ? ArrogantWaterDragonSkillPayload.RELEASE_ULTIMATE
                            : ArrogantWaterDragonSkillPayload.CANCEL_ULTIMATE));
        }
        waterDragonUltimateKeyDown = waterDragonUltimateKey;

        // Judgment keys fire only with a judgment item in either hand and no sky spear, fate bond
        // or water dragon. Other weapons are excluded later, inside the click loops.
        boolean canActivateJudgment = inputAvailable
                && isHoldingJudgment(minecraft)
                && !holdingSkySpear
                && !holdingFateBond
                && !holdingWaterDragon;
        boolean demonUltimateKeyDown = holdingChantingDemon
                && JudgmentKeyMappings.END_DIMENSION_JUDGMENT.isDown();
        // While empowered, holding the key becomes hold-to-cancel. The press tick sets the counter
        // to 0 and the same tick's increment makes it 1, so FINISH goes out on the 20th
        // consecutive held tick. Releasing before that sends ABORT.
        if (ChantingDemonUltimateClientState.isEmpowered()) {
            if (demonUltimateKeyDown && !chantingDemonUltimateKeyDown) {
                chantingDemonUltimateChargeTicks = 0;
                chantingDemonUltimateCancelSent = false;
                PacketDistributor.sendToServer(new ChantingDemonSkillPayload(
                        ChantingDemonSkillPayload.ULTIMATE_CANCEL_START));
            }
            // The short-circuit order matters. After FINISH is sent, the counter is no longer
            // incremented and stays at 20.
            if (demonUltimateKeyDown && !chantingDemonUltimateCancelSent && ++chantingDemonUltimateChargeTicks >= 20) {
                chantingDemonUltimateCancelSent = true;
                PacketDistributor.sendToServer(new ChantingDemonSkillPayload(
                        ChantingDemonSkillPayload.ULTIMATE_CANCEL_FINISH));
            } else if (!demonUltimateKeyDown && chantingDemonUltimateKeyDown
                    && !chantingDemonUltimateCancelSent) {
                PacketDistributor.sendToServer(new ChantingDemonSkillPayload(
                        ChantingDemonSkillPayload.ULTIMATE_CANCEL_ABORT));
            }
        } else if (!ChantingDemonUltimateClientState.isBerserk()
                && demonUltimateKeyDown && !chantingDemonUltimateKeyDown) {
            PacketDistributor.sendToServer(new ChantingDemonSkillPayload(ChantingDemonSkillPayload.ULTIMATE_ACTIVATE));
        }
        // Releasing the key clears the hold-to-cancel progress, so the next hold starts counting
        // from zero.
        if (!demonUltimateKeyDown) {
            chantingDemonUltimateChargeTicks = 0;
            chantingDemonUltimateCancelSent = false;
        }
        chantingDemonUltimateKeyDown = demonUltimateKeyDown;

        // Every queued click is drained this tick and each sends at most one payload. The first
        // held weapon wins, in the order chanting demon, water dragon, short sword, plain staff.
        // The judgment skill fires only if none of them matched. Clicks that match nothing are
        // dropped, not kept for later.
        while (JudgmentKeyMappings.ALL_CREATION_PUNISHMENT.consumeClick()) {
            if (holdingChantingDemon) {
                PacketDistributor.sendToServer(new ChantingDemonSkillPayload(ChantingDemonSkillPayload.ACTIVATE));
                continue;
            } else if (holdingWaterDragon) {
                PacketDistributor.sendToServer(new ArrogantWaterDragonSkillPayload(
                        ArrogantWaterDragonSkillPayload.ACTIVATE));
                continue;
            } else if (holdingUnnamedShortSword) {
                PacketDistributor.sendToServer(new UnnamedShortSwordSkillPayload(
                        UnnamedShortSwordSkillPayload.ACTIVATE_LIGHT_TACHI));
                continue;
            } else if (holdingPlainStaff) {
                PacketDistributor.sendToServer(new TimeDeprivationRaySkillPayload(
                        TimeDeprivationRaySkillPayload.ACTIVATE));
                continue;
            }
            if (canActivateJudgment) {
                PacketDistributor.sendToServer(new JudgmentSkillPayload(
                        JudgmentSkillType.ALL_CREATION_PUNISHMENT.id()
                ));
            }
        }

        // Clicks are drained even when no judgment can fire, so they do not pile up until a
        // judgment is held.
        while (JudgmentKeyMappings.SANCTION_IMPACT.consumeClick()) {
            if (canActivateJudgment) {
                PacketDistributor.sendToServer(new JudgmentSkillPayload(
                        JudgmentSkillType.SANCTION_IMPACT.id()
                ));
            }
        }

        while (JudgmentKeyMappings.LIFE_ARBITRATION.consumeClick()) {
            if (canActivateJudgment) {
                PacketDistributor.sendToServer(new JudgmentSkillPayload(
                        JudgmentSkillType.LIFE_ARBITRATION.id()
                ));
            }
        }

        // Holding a chanting demon or water dragon also blocks this judgment, because those
        // weapons use the same key for their ultimates.
        while (JudgmentKeyMappings.END_DIMENSION_JUDGMENT.consumeClick()) {
            if (!holdingChantingDemon && !holdingWaterDragon && canActivateJudgment) {
                PacketDistributor.sendToServer(new JudgmentSkillPayload(
                        JudgmentSkillType.END_DIMENSION_JUDGMENT.id()
                ));
            }
        }
    }

    /**
     * Filters attack, use and pick-block input before the game acts on it. Cancelling with swing
     * disabled also hides the hand swing.
     */
    public static void onInteractionKeyMappingTriggered(
            InputEvent.InteractionKeyMappingTriggered event
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        // Freezing blocks every interaction, in either hand.
        if (TimeDomainClientState.isLocalPlayerFrozen()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        if (ChantingDemonUltimateClientState.isBerserk()
                && (event.isAttack() || event.isUseItem() || event.isPickBlock())) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        // From here on only main-hand attacks are handled. Other interactions proceed unchanged.
        if (!event.isAttack() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (chantingDemonSwingLockTicks > 0
                || ChantingDemonUltimateClientState.isBerserk()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        // Only a glowing blade, held with its scabbard, turns the attack into a SWING payload. The
        // event is not cancelled, so the normal attack still happens.
        if (!isHoldingChantingDemonCorrectly(minecraft)
                || !ChantingDemonBladeItem.isSkillGlowing(minecraft.player.getMainHandItem())) {
            return;
        }

        PacketDistributor.sendToServer(new ChantingDemonSkillPayload(ChantingDemonSkillPayload.SWING));
        // The next 10 client ticks of main-hand attacks are cancelled by the lock check above.
        chantingDemonSwingLockTicks = 10;
    }

    /**
     * These helpers read minecraft.player without a null check. Every caller first checks
     * hasPlayer or inputAvailable.
     */
    private static boolean isHoldingJudgment(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModItems.JUDGMENT.get())
                || minecraft.player.getMainHandItem().is(ModItems.RESTRICTED_JUDGMENT.get())
                || minecraft.player.getOffhandItem().is(ModItems.JUDGMENT.get())
                || minecraft.player.getOffhandItem().is(ModItems.RESTRICTED_JUDGMENT.get());
    }

    private static boolean isHoldingSkySpear(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModItems.SKY_SPEAR.get())
                || minecraft.player.getOffhandItem().is(ModItems.SKY_SPEAR.get());
    }

    private static boolean isHoldingWaterDragon(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get())
                || minecraft.player.getOffhandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get());
    }

    private static boolean isHoldingUnnamedShortSword(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModItems.UNNAMED_SHORT_SWORD.get())
                || minecraft.player.getOffhandItem().is(ModItems.UNNAMED_SHORT_SWORD.get());
    }

    /**
     * Uses instanceof rather than a single registered item, so any PlainStaffItem subclass counts.
     */
    private static boolean isHoldingPlainStaff(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().getItem() instanceof PlainStaffItem
                || minecraft.player.getOffhandItem().getItem() instanceof PlainStaffItem;
    }

    /**
     * Either a blue bond in the main hand or a red bond in the offhand is enough; both are not
     * required.
     */
    private static boolean isHoldingFateBondCorrectly(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModItems.BLUE_BOND.get())
                || minecraft.player.getOffhandItem().is(ModItems.RED_BOND.get());
    }

    /**
     * Unlike the other checks, this needs both the blade in the main hand and the scabbard in the
     * offhand.
     */
    private static boolean isHoldingChantingDemonCorrectly(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModItems.CHANTING_DEMON_BLADE.get())
                && minecraft.player.getOffhandItem().is(ModItems.CHANTING_DEMON_SCABBARD.get());
    }

    /**
     * Stops the local player's charge visuals at once, ahead of any server confirmation.
     */
    private static void stopLocalSkySpearCharge(Minecraft minecraft) {
        stopSkySpearAnimation(minecraft.player.getId());
        SkySpearChargeShakeManager.setCharging(minecraft.player.getId(), false);
    }

    /**
     * If no level is loaded, or the id is not a living entity, only the cast animation manager is
     * stopped.
     */
    private static void stopSkySpearAnimation(int playerId) {
        PlayerCastAnimationManager.stop(playerId);
        // Also reset the animation stored on the held sky spear stacks.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null
                && minecraft.level.getEntity(playerId) instanceof LivingEntity player) {
            clearSkySpearAnimation(player.getMainHandItem());
            clearSkySpearAnimation(player.getOffhandItem());
        }
    }

    /**
     * Sets the stored animation back to 0, and only on sky spear stacks.
     */
    private static void clearSkySpearAnimation(ItemStack stack) {
        if (stack.getItem() instanceof SkySpearItem) {
            SkySpearItem.setPlayerAnimation(stack, 0);
        }
    }

    /**
     * Besides clearing every edge flag and counter, this drains queued clicks. Presses made during
     * the freeze therefore do not fire once it ends.
     */
    private static void resetInputEdgesWhileTimeFrozen() {
        skySpearChargeKeyDown = false;
        skySpearSecondKeyDown = false;
        waterDragonSecondKeyDown = false;
        waterDragonThirdKeyDown = false;
        waterDragonUltimateKeyDown = false;
        fateBondKeyDown = false;
        plainStaffUltimateKeyDown = false;
        plainStaffEarlyEndSent = false;
        chantingDemonUltimateKeyDown = false;
        chantingDemonBindingKeyDown = false;
        chantingDemonUltimateChargeTicks = 0;
        chantingDemonUltimateCancelSent = false;
        chantingDemonSwingLockTicks = 0;
        while (JudgmentKeyMappings.ALL_CREATION_PUNISHMENT.consumeClick()) {
        }
        while (JudgmentKeyMappings.SANCTION_IMPACT.consumeClick()) {
        }
        while (JudgmentKeyMappings.LIFE_ARBITRATION.consumeClick()) {
        }
        while (JudgmentKeyMappings.END_DIMENSION_JUDGMENT.consumeClick()) {
        }
    }

    /**
     * Value 3 is added only when the stack has no custom model data, so a stack that already has a
     * value keeps it.
     */
    private static void prepareWornBondModel(ItemStack stack) {
        if (stack.getItem() instanceof FateBondItem
                && stack.get(DataComponents.CUSTOM_MODEL_DATA) == null) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(3));
        }
    }

    /**
     * Only the value 3 is removed. Other custom model data on a bond stack is left alone.
     */
    private static void restoreBondIconModel(ItemStack stack) {
        CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (stack.getItem() instanceof FateBondItem
                && data != null
                && data.value() == 3) {
            // Remove the worn model data set in prepareWornBondModel.
            stack.remove(DataComponents.CUSTOM_MODEL_DATA);
        }
    }
}
