/*
 * Registers the mod's custom network payloads and provides the server-side helpers that send them.
 * Payloads bound for the server carry a skill action from a client, and each is handed to a skill
 * handler for the sending player. Payloads bound for the client are turned into events and posted
 * on the game event bus inside enqueued work, so client listeners react on the main thread. The
 * static send helpers build payloads from entity IDs and choose the recipients: the player and
 * everyone tracking it, all players, or one player. register must run on the mod event bus before
 * payload registration fires, or none of these payload types are registered.
 */
package net.jalbelio.nera_jadis.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.jalbelio.nera_jadis.event.ArrogantWaterDragonSkillHandler;
import net.jalbelio.nera_jadis.event.ChantingDemonBerserkTargetEvent;
import net.jalbelio.nera_jadis.event.ChantingDemonBindingStateEvent;
import net.jalbelio.nera_jadis.event.ChantingDemonSkillHandler;
import net.jalbelio.nera_jadis.event.ChantingDemonUltimateStateEvent;
import net.jalbelio.nera_jadis.event.FateBondFusionStateEvent;
import net.jalbelio.nera_jadis.event.FateBondFusionVisibilityEvent;
import net.jalbelio.nera_jadis.event.FateBondSkillHandler;
import net.jalbelio.nera_jadis.event.FateBondSkinPaletteEvent;
import net.jalbelio.nera_jadis.event.JudgmentSkillController;
import net.jalbelio.nera_jadis.event.JudgmentSkillsCanceledEvent;
import net.jalbelio.nera_jadis.event.PlayerCastAnimationEvent;
import net.jalbelio.nera_jadis.event.SkillHudStateEvent;
import net.jalbelio.nera_jadis.event.SkySpearChargeStateEvent;
import net.jalbelio.nera_jadis.event.SkySpearSkillHandler;
import net.jalbelio.nera_jadis.event.TimeDeprivationRayHitEvent;
import net.jalbelio.nera_jadis.event.TimeDeprivationRaySkillHandler;
import net.jalbelio.nera_jadis.event.TimeDomainSkillHandler;
import net.jalbelio.nera_jadis.event.UnnamedShortSwordSkillHandler;
import net.jalbelio.nera_jadis.network.payload.ArrogantWaterDragonSkillPayload;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonBerserkTargetPayload;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonBindingStatePayload;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonSkillPayload;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonUltimateStatePayload;
import net.jalbelio.nera_jadis.network.payload.FateBondFusionStatePayload;
import net.jalbelio.nera_jadis.network.payload.FateBondFusionVisibilityPayload;
import net.jalbelio.nera_jadis.network.payload.FateBondSkillPayload;
import net.jalbelio.nera_jadis.network.payload.FateBondSkinPalettePayload;
import net.jalbelio.nera_jadis.network.payload.JudgmentSkillPayload;
import net.jalbelio.nera_jadis.network.payload.JudgmentSkillsCanceledPayload;
import net.jalbelio.nera_jadis.network.payload.PlayerCastAnimationPayload;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.jalbelio.nera_jadis.network.payload.SkySpearChargeStatePayload;
import net.jalbelio.nera_jadis.network.payload.SkySpearSkillPayload;
import net.jalbelio.nera_jadis.network.payload.TimeDeprivationRayHitPayload;
import net.jalbelio.nera_jadis.network.payload.TimeDeprivationRaySkillPayload;
import net.jalbelio.nera_jadis.network.payload.TimeDomainSkillPayload;
import net.jalbelio.nera_jadis.network.payload.UnnamedShortSwordSkillPayload;
import net.jalbelio.nera_jadis.skill.JudgmentSkillType;

public final class ModNetworking {
    /**
     * Passed to the registrar's versioned call, so NeoForge compares this string between client
     * and server when they connect. Any change to the set of payloads or to one of their codecs
     * needs a new value here, so that mismatched builds are not paired.
     */
    private static final String PROTOCOL_VERSION = "23";

    /**
     * Holds only static members, so the private constructor blocks instantiation.
     */
    private ModNetworking() {
    }

    /**
     * Only subscribes registerPayloads. The actual registration happens later, when the mod bus
     * fires RegisterPayloadHandlersEvent, so this call has to be made while the mod is being
     * constructed.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ModNetworking::registerPayloads);
    }

    /**
     * All payloads share one registrar under the "nera_jadis" namespace and PROTOCOL_VERSION. Each
     * playToServer or playToClient call returns the registrar, which is why the whole set is one
     * chained expression. Every payload that the send helpers below use is registered here as
     * client-bound, and the skill actions are registered as server-bound.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("nera_jadis").versioned(PROTOCOL_VERSION);

        // The chain registers eight server-bound skill payloads first and then eleven client-bound
        // state and animation payloads. The client-bound handlers each wrap the post in
        // context.enqueueWork, and each one except the HUD handler copies the payload's fields
        // into a matching event. The HUD handler passes the whole payload into its event.
        registrar.playToServer(
                JudgmentSkillPayload.TYPE,
                JudgmentSkillPayload.STREAM_CODEC,
                (payload, context) -> {
                    // byId turns the wire integer back into a skill type. A null result is treated
                    // as no skill, and the packet is dropped without activating anything, for
                    // example when a client sends an id that matches no skill.
                    JudgmentSkillType skill = JudgmentSkillType.byId(payload.skillId());
                    // The pattern match both checks that the sender is a ServerPlayer and binds
                    // it, so activation only ever runs for a server-side player. Both this check
                    // and the skill check must pass.
                    if (skill != null && context.player() instanceof ServerPlayer player) {
                        JudgmentSkillController.activate(player, skill);
                    }
                })
                .playToServer(
                        ChantingDemonSkillPayload.TYPE,
                        ChantingDemonSkillPayload.STREAM_CODEC,
                        (payload, context) -> {
                            // The action value is forwarded unchanged, and this handler, like the
                            // handlers for the other skill payloads that follow, decides what each
                            // action means. Nothing is validated here beyond the sender being a
                            // ServerPlayer.
                            if (context.player() instanceof ServerPlayer player) {
                                ChantingDemonSkillHandler.handleAction(player, payload.action());
                            }
                        })
                .playToServer(
                        SkySpearSkillPayload.TYPE,
                        SkySpearSkillPayload.STREAM_CODEC,
                        (payload, context) -> {
                            if (context.player() instanceof ServerPlayer player) {
                                SkySpearSkillHandler.handleAction(player, payload.action());
                            }
                        })
                .playToServer(
                        FateBondSkillPayload.TYPE,
                        FateBondSkillPayload.STREAM_CODEC,
                        (payload, context) -> {
                            if (context.player() instanceof ServerPlayer player) {
                                FateBondSkillHandler.handleAction(player, payload.action());
                            }
                        })
                .playToServer(
                        ArrogantWaterDragonSkillPayload.TYPE,
                        ArrogantWaterDragonSkillPayload.STREAM_CODEC,
                        (payload, context) -> {
                            if (context.player() instanceof ServerPlayer player) {
                                ArrogantWaterDragonSkillHandler.handleAction(player, payload.action());
                            }
                        })
                .playToServer(
                        UnnamedShortSwordSkillPayload.TYPE,
                        UnnamedShortSwordSkillPayload.STREAM_CODEC,
                        (payload, context) -> {
                            if (context.player() instanceof ServerPlayer player) {
                                UnnamedShortSwordSkillHandler.handleAction(player, payload.action());
                            }
                        })
                .playToServer(
                        TimeDomainSkillPayload.TYPE,
                        TimeDomainSkillPayload.STREAM_CODEC,
                        (payload, context) -> {
                            if (context.player() instanceof ServerPlayer player) {
                                TimeDomainSkillHandler.handleAction(player, payload.action());
                            }
                        })
                .playToServer(
                        TimeDeprivationRaySkillPayload.TYPE,
                        TimeDeprivationRaySkillPayload.STREAM_CODEC,
                        (payload, context) -> {
                            // Uses an early return instead of wrapping the body, so the action
                            // check below only runs once a ServerPlayer sender is bound.
                            if (!(context.player() instanceof ServerPlayer player)) {
                                return;
                            }
                            // Only action 0 triggers the ray
                            if (payload.action() == TimeDeprivationRaySkillPayload.ACTIVATE) {
                                // Any action value other than ACTIVATE falls through and does
                                // nothing, so this payload has no other server-side effect.
                                TimeDeprivationRaySkillHandler.activate(player);
                            }
                        })
                .playToClient(
                        ChantingDemonUltimateStatePayload.TYPE,
                        ChantingDemonUltimateStatePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new ChantingDemonUltimateStateEvent(payload.playerEntityId(), payload.phase(), payload.durationTicks()))))
                .playToClient(
                        ChantingDemonBindingStatePayload.TYPE,
                        ChantingDemonBindingStatePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new ChantingDemonBindingStateEvent(payload.playerEntityId(), payload.active()))))
                .playToClient(
                        ChantingDemonBerserkTargetPayload.TYPE,
                        ChantingDemonBerserkTargetPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new ChantingDemonBerserkTargetEvent(payload.targetEntityId()))))
                .playToClient(
                        PlayerCastAnimationPayload.TYPE,
                        PlayerCastAnimationPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new PlayerCastAnimationEvent(payload.playerId(), payload.animationId()))))
                .playToClient(
                        SkySpearChargeStatePayload.TYPE,
                        SkySpearChargeStatePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new SkySpearChargeStateEvent(payload.playerId(), payload.charging()))))
                .playToClient(
                        JudgmentSkillsCanceledPayload.TYPE,
                        JudgmentSkillsCanceledPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new JudgmentSkillsCanceledEvent(payload.playerId()))))
                .playToClient(
                        FateBondFusionStatePayload.TYPE,
                        FateBondFusionStatePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new FateBondFusionStateEvent(payload.hostId(), payload.active(), payload.fusedName()))))
                .playToClient(
                        FateBondFusionVisibilityPayload.TYPE,
                        FateBondFusionVisibilityPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new FateBondFusionVisibilityEvent(payload.hostId(), payload.attachedId(), payload.hidden()))))
                .playToClient(
                        FateBondSkinPalettePayload.TYPE,
                        FateBondSkinPalettePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new FateBondSkinPaletteEvent(payload.hostId(), payload.attachedId(), payload.active()))))
                .playToClient(
                        SkillHudStatePayload.TYPE,
                        SkillHudStatePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new SkillHudStateEvent(payload))))
                .playToClient(
                        TimeDeprivationRayHitPayload.TYPE,
                        TimeDeprivationRayHitPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> NeoForge.EVENT_BUS.post(
                                new TimeDeprivationRayHitEvent(payload.entityId()))));
    }

    /**
     * Does the same as broadcastPlayerAnimation with a fixed animation id, written out inline.
     * sendToPlayersTrackingEntityAndSelf reaches every client tracking this player and also the
     * player's own client, so the caster sees their own animation.
     */
    public static void broadcastPlayerCastAnimation(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new PlayerCastAnimationPayload(player.getId(), PlayerCastAnimationPayload.ALL_CREATION_PUNISHMENT));
    }

    /**
     * Same recipients as above, with the life-arbitration animation id in place of the
     * all-creation one.
     */
    public static void broadcastLifeArbitrationAnimation(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new PlayerCastAnimationPayload(player.getId(), PlayerCastAnimationPayload.LIFE_ARBITRATION));
    }

    /**
     * This helper and the wrappers that follow each pass one constant to broadcastPlayerAnimation,
     * so they all share its recipients and payload layout.
     */
    public static void broadcastSkySpearChargeAnimation(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.SKY_SPEAR_CHARGE);
    }

    public static void broadcastSkySpearAscentAnimation(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.SKY_SPEAR_ASCENT);
    }

    public static void broadcastSkySpearThrowChargeAnimation(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.SKY_SPEAR_THROW_CHARGE);
    }

    /**
     * A stop is not a separate packet type. It travels as another animation id in
     * PlayerCastAnimationPayload, and the client listener has to tell a stop id apart from a start
     * id.
     */
    public static void broadcastSkySpearAnimationStop(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.SKY_SPEAR_STOP);
    }

    public static void broadcastHellfireRaiseAnimation(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.HELLFIRE_RAISE);
    }

    public static void broadcastHellfireRaiseLoopAnimation(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.HELLFIRE_RAISE_LOOP);
    }

    public static void broadcastHellfireAnimationStop(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.HELLFIRE_STOP);
    }

    public static void broadcastLightTachiAnimation(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.LIGHT_TACHI);
    }

    public static void broadcastLightTachiAnimationStop(ServerPlayer player) {
        broadcastPlayerAnimation(player, PlayerCastAnimationPayload.LIGHT_TACHI_STOP);
    }

    /**
     * Shared path for the named animation helpers. It tags the payload with the player's entity id
     * so that clients can find which entity should play the animation.
     */
    private static void broadcastPlayerAnimation(ServerPlayer player, int animationId) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new PlayerCastAnimationPayload(player.getId(), animationId));
    }

    /**
     * Tells the player and its trackers that this player's judgment skills were canceled. Only the
     * player's entity id is sent, so clients decide for themselves what cancellation clears.
     */
    public static void broadcastSkillCancellation(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new JudgmentSkillsCanceledPayload(player.getId()));
    }

    /**
     * Sends the charging flag to the same audience as the charge animations, so a client can keep
     * the visual state consistent with the animation it received.
     */
    public static void broadcastSkySpearChargeState(ServerPlayer player, boolean charging) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SkySpearChargeStatePayload(player.getId(), charging));
    }

    /**
     * Unlike the tracking-based helpers, this sends to every connected player, so clients that are
     * not tracking the host still receive the fused name and active flag.
     */
    public static void broadcastFateBondFusionState(ServerPlayer host, boolean active, String fusedName) {
        PacketDistributor.sendToAllPlayers(new FateBondFusionStatePayload(host.getId(), active, fusedName));
    }

    /**
     * Sends the same payload as broadcastFateBondFusionState to a single client, so one player can
     * be brought up to date without resending to everyone.
     */
    public static void sendFateBondFusionState(ServerPlayer recipient, ServerPlayer host, boolean active, String fusedName) {
        PacketDistributor.sendToPlayer(recipient, new FateBondFusionStatePayload(host.getId(), active, fusedName));
    }

    /**
     * Carries the entity ids of both the host and the attached player, so clients know which pair
     * the hidden flag applies to. It is sent to all players.
     */
    public static void broadcastFateBondFusionVisibility(ServerPlayer host, ServerPlayer attached, boolean hidden) {
        FateBondFusionVisibilityPayload payload = new FateBondFusionVisibilityPayload(
                host.getId(),
                attached.getId(),
                hidden);
        PacketDistributor.sendToAllPlayers(payload);
    }

    /**
     * Takes raw entity ids instead of players, so the caller supplies ids directly. It is
     * delivered only to the recipient.
     */
    public static void sendFateBondFusionVisibility(ServerPlayer recipient, int hostId, int attachedId, boolean hidden) {
        PacketDistributor.sendToPlayer(recipient, new FateBondFusionVisibilityPayload(hostId, attachedId, hidden));
    }

    /**
     * Reuses the fusion visibility payload with -1 in the attached slot, so the packet names only
     * this player. The client listener has to treat that value as meaning no attached entity.
     */
    public static void broadcastFateBondParticipantVisibility(ServerPlayer player, boolean hidden) {
        PacketDistributor.sendToAllPlayers(new FateBondFusionVisibilityPayload(player.getId(), -1, hidden));
    }

    /**
     * Works on entity ids rather than player objects and sends to every connected player, in the
     * same way as the other fusion broadcasts.
     */
    public static void broadcastFateBondSkinPalette(int hostId, int attachedId, boolean active) {
        PacketDistributor.sendToAllPlayers(new FateBondSkinPalettePayload(hostId, attachedId, active));
    }

    /**
     * Single-recipient form of broadcastFateBondSkinPalette with the same payload fields.
     */
    public static void sendFateBondSkinPalette(ServerPlayer recipient, int hostId, int attachedId, boolean active) {
        PacketDistributor.sendToPlayer(recipient, new FateBondSkinPalettePayload(hostId, attachedId, active));
    }

    /**
     * Sends the same -1 attached-slot payload as broadcastFateBondParticipantVisibility, but only
     * to the recipient.
     */
    public static void sendFateBondParticipantVisibility(ServerPlayer recipient, ServerPlayer player, boolean hidden) {
        PacketDistributor.sendToPlayer(recipient, new FateBondFusionVisibilityPayload(player.getId(), -1, hidden));
    }

    /**
     * Goes to the bound player and everyone tracking it, keyed by that player's entity id.
     */
    public static void broadcastChantingDemonBindingState(ServerPlayer player, boolean active) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new ChantingDemonBindingStatePayload(player.getId(), active));
    }

    /**
     * The payload names targetPlayer, not the recipient. This lets one client be told the binding
     * state of another player.
     */
    public static void sendChantingDemonBindingState(
            ServerPlayer recipient,
            ServerPlayer targetPlayer,
            boolean active) {
        PacketDistributor.sendToPlayer(recipient, new ChantingDemonBindingStatePayload(targetPlayer.getId(), active));
    }

    /**
     * Forwards a payload that the caller has already built, without changing it. HUD state goes
     * only to the one recipient, never to trackers.
     */
    public static void sendSkillHudState(ServerPlayer recipient, SkillHudStatePayload payload) {
        PacketDistributor.sendToPlayer(recipient, payload);
    }

    /**
     * The target can be any entity, not only a player. sendToPlayersTrackingEntity does not
     * include the entity itself, so a player who is hit would not get the packet from that call
     * alone. The second, direct send covers that case, and a non-player target only gets the
     * tracker broadcast.
     */
    public static void broadcastTimeDeprivationRayHit(Entity target) {
        TimeDeprivationRayHitPayload payload = new TimeDeprivationRayHitPayload(target.getId());
        PacketDistributor.sendToPlayersTrackingEntity(target, payload);
        if (target instanceof ServerPlayer targetPlayer) {
            PacketDistributor.sendToPlayer(targetPlayer, payload);
        }
    }
}
