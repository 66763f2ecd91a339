/*
 * Runs a two-player fusion skill on the server, driven by client actions, server ticks and game
 * events. A player holding a red bond in the off hand or a blue bond in the main hand charges for
 * three seconds. Opposite-colour chargers within six blocks of each other are paired into a fusion
 * that stays hidden for one second and then lasts one minute. During the fusion the attached
 * player rides the host's camera in spectator mode while the host gets boosted health, armour,
 * effects and damage. When the fusion ends, both players are split back apart and each gets the
 * bracelet they gave up. The static maps hold all per-player state between ticks, so every exit
 * path must go through finishFusion to keep them consistent.
 */
package net.jalbelio.nera_jadis.event;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.item.FateBondItem;
import net.jalbelio.nera_jadis.item.FateBondItem.BondColor;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;
import net.jalbelio.nera_jadis.registry.ModSounds;

/**
 * Static-only holder: all charge, fusion, cooldown and effect state lives in the static maps below
 * and is shared by every event handler.
 */
public final class FateBondSkillHandler {
    /**
     * Ticks a charge must age before it can pair; at 20 ticks per second this is three seconds.
     */
    private static final long CHARGE_TICKS = 60L;
    /**
     * Length of the revealed fusion, counted from the reveal tick: 1200 ticks, or one minute.
     */
    private static final long FUSION_TICKS = 20L * 60L;
    /**
     * Delay after a fusion ends before either bracelet holder can charge again: 400 ticks, or 20
     * seconds.
     */
    private static final long COOLDOWN_TICKS = 20L * 20L;
    /**
     * The warning ring starts once 40 or fewer ticks of the fusion remain, covering its last two
     * seconds.
     */
    private static final long SEPARATION_WARNING_TICKS = 40L;
    /**
     * How long the separation swirl is held before it scatters.
     */
    private static final long SEPARATION_HOLD_TICKS = 20L;
    /**
     * Pending window between pairing and reveal; FusionState.startedTick is set this many ticks
     * after pairing.
     */
    private static final long FUSION_REVEAL_DELAY_TICKS = 20L;
    /**
     * Squared so it can be compared with distanceToSqr directly; 36 means a range of six blocks.
     */
    private static final double PAIR_RANGE_SQR = 6.0D * 6.0D;
    /**
     * Applied to the summed max health, current health and armour of both players when the fusion
     * is revealed.
     */
    private static final double FUSION_ATTRIBUTE_MULTIPLIER = 1.5D;
    /**
     * Applied to all damage dealt by a fusion host, so a 4-point hit becomes 12.
     */
    private static final float FUSION_DAMAGE_MULTIPLIER = 3.0F;
    /**
     * Fixed modifier ids let the fusion bonuses be removed by id without touching other modifiers.
     */
    private static final ResourceLocation FUSION_MAX_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("nera_jadis", "fate_bond_fusion_max_health");
    private static final ResourceLocation FUSION_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("nera_jadis", "fate_bond_fusion_armor");

    /**
     * Players currently charging, keyed by UUID; an entry is dropped on cancel, on invalid charge
     * or when the player is paired.
     */
    private static final Map<UUID, ChargeState> CHARGING = new HashMap<>();
    /**
     * Fusion state keyed by the host's UUID only, including fusions still in their pending window.
     */
    private static final Map<UUID, FusionState> FUSIONS = new HashMap<>();
    /**
     * Hosts whose fusion is paired but not yet revealed; the name, damage-display and tick logic
     * treat these differently.
     */
    private static final Set<UUID> PENDING_FUSION_HOSTS = new HashSet<>();
    /**
     * Maps both participants to the host's UUID, so the host maps to itself; this is how
     * isAttached tells the two roles apart.
     */
    private static final Map<UUID, UUID> PLAYER_TO_HOST = new HashMap<>();
    /**
     * Server tick at which each player may charge again; an absent entry counts as tick 0, meaning
     * ready.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Countdown of ticks during which the camera packet is re-sent to an attached real player.
     */
    private static final Map<UUID, Integer> CAMERA_RESYNC_TICKS = new HashMap<>();
    /**
     * Tornado particle emitters keyed by host UUID; an emitter can expire before its fusion ends.
     */
    private static final Map<UUID, FusionTornadoEmitter> FUSION_TORNADOS = new HashMap<>();
    /**
     * Short-lived separation effects; they are not tied to any player and outlive the fusion that
     * made them.
     */
    private static final List<SeparationParticleState> SEPARATION_PARTICLES = new ArrayList<>();

    /**
     * Index order matters: FusionState.hostArmor stores stacks in this same order, and
     * restoreHostArmor reads them back by index.
     */
    private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(
        EquipmentSlot.FEET,
        EquipmentSlot.LEGS,
        EquipmentSlot.CHEST,
        EquipmentSlot.HEAD
    );

    private FateBondSkillHandler() {
    }

    /**
     * Action 0 starts charging and action 1 cancels it; any other value is ignored.
     */
    public static void handleAction(ServerPlayer player, int action) {
        if (action == 0) {
            beginCharging(player);
        } else if (action == 1) {
            cancelCharging(player);
        }
    }

    /**
     * True for both the host and the attached player, from pairing until finishFusion clears the
     * mapping, including the pending window.
     */
    public static boolean isParticipating(ServerPlayer player) {
        return PLAYER_TO_HOST.containsKey(player.getUUID());
    }

    /**
     * The host maps to its own UUID, so only the non-host participant is reported as attached.
     */
    public static boolean isAttached(ServerPlayer player) {
        UUID hostId = PLAYER_TO_HOST.get(player.getUUID());
        return hostId != null && !hostId.equals(player.getUUID());
    }

    /**
     * Looks up the pair through the host's FusionState and returns whichever UUID is not the
     * caller's, so it works from either side.
     */
    public static ServerPlayer getFusionPartner(ServerPlayer player) {
        if (player == null) {
            return null;
        }

        UUID hostId = PLAYER_TO_HOST.get(player.getUUID());
        FusionState state = hostId == null ? null : FUSIONS.get(hostId);
        if (state == null) {
            return null;
        }

        // Chooses the other participant: a host gets the attached id, and anyone else gets the
        // host id.
        UUID partnerId = player.getUUID().equals(state.hostId) ? state.attachedId : state.hostId;
        return FateBondNpcHandler.resolve(player.getServer(), partnerId);
    }

    /**
     * Only a host whose FUSIONS entry exists gets the boost, and that includes the pending window
     * because the entry is added at pairing.
     */
    public static float outgoingDamageMultiplier(ServerPlayer player) {
        UUID playerId = player.getUUID();
        return playerId.equals(PLAYER_TO_HOST.get(playerId)) && FUSIONS.containsKey(playerId)
            ? FUSION_DAMAGE_MULTIPLIER
            : 1.0F;
    }

    public static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Returns 0 when no cooldown is stored or it has passed; for example, readyAt 1400 at tick
     * 1250 gives 150.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return (int) COOLDOWN_TICKS;
    }

    /**
     * Scales damage from any player source by that player's multiplier; players who are not fusion
     * hosts get 1.0, so their damage is unchanged.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            event.setAmount(event.getAmount() * outgoingDamageMultiplier(attacker));
        }
    }

    /**
     * Charging runs first so that a pairing made this tick is already in FUSIONS when tickFusions
     * starts the pending convergence in the same tick.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCharging(event.getServer());
        tickFusions(event.getServer());
        tickSeparationParticles(event.getServer());
    }

    /**
     * A logout cancels any charge and ends any fusion the player belongs to, on either side.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelPlayer(player);
        }
    }

    /**
     * When one participant changes dimension, the attached real player gets 20 ticks of camera
     * re-sends; applyAttachedState handles the cross-dimension teleport itself.
     */
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A player outside a fusion may still be charging, and a charge cannot survive a dimension
        // change anyway because isValidCharge checks the dimension.
        if (!isParticipating(player)) {
            cancelCharging(player);
            return;
        }

        UUID hostId = PLAYER_TO_HOST.get(player.getUUID());
        FusionState state = FUSIONS.get(hostId);
        if (state == null) {
            return;
        }

        ServerPlayer attached = FateBondNpcHandler.resolve(player.getServer(), state.attachedId);
        if (attached != null && !FateBondNpcHandler.isNpc(attached)) {
            CAMERA_RESYNC_TICKS.put(state.attachedId, 20);
        }
    }

    /**
     * Brings an observer who just started tracking a player up to date, because the broadcast
     * packets sent earlier never reached them.
     */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer observer)
            || !(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }

        UUID hostId = PLAYER_TO_HOST.get(target.getUUID());
        FusionState state = hostId == null ? null : FUSIONS.get(hostId);
        // The target is not in a fusion, so the observer gets plain visibility and a reset
        // palette, with -1 meaning no partner.
        if (state == null) {
            ModNetworking.sendFateBondParticipantVisibility(observer, target, target.isInvisible());
            ModNetworking.sendFateBondSkinPalette(observer, target.getId(), -1, false);
            return;
        }

        // If either side cannot be resolved, nothing is sent; the next periodic state broadcast or
        // finishFusion will catch up.
        ServerPlayer host = FateBondNpcHandler.resolve(observer.getServer(), state.hostId);
        ServerPlayer attached = FateBondNpcHandler.resolve(observer.getServer(), state.attachedId);
        if (host == null || attached == null) {
            return;
        }

        // While pending, the fused name is sent empty and the fused flag false, so the observer
        // sees no merged identity before the reveal.
        boolean pending = PENDING_FUSION_HOSTS.contains(state.hostId);
        ModNetworking.sendFateBondFusionState(
            observer,
            host,
            !pending,
            pending ? "" : state.fusedName
        );
        ModNetworking.sendFateBondSkinPalette(
            observer,
            host.getId(),
            attached.getId(),
            !pending
        );
        // In the revealed branch the host's visibility is its saved pre-fusion value, and the
        // attached player is always reported hidden.
        if (pending) {
            ModNetworking.sendFateBondFusionVisibility(
                observer,
                host.getId(),
                attached.getId(),
                true
            );
        } else {
            // Keep the newly tracked observer in sync with the fused-appearance
            // rule.
            ModNetworking.sendFateBondFusionVisibility(
                observer,
                host.getId(),
                attached.getId(),
                true
            );
            ModNetworking.sendFateBondParticipantVisibility(
                observer,
                host,
                state.hostWasInvisible
            );
            ModNetworking.sendFateBondParticipantVisibility(
                observer,
                attached,
                true
            );
        }
    }

    /**
     * Death of either participant ends the whole fusion and also kills the partner.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer deadPlayer)) {
            return;
        }

        UUID hostId = PLAYER_TO_HOST.get(deadPlayer.getUUID());
        if (hostId == null) {
            return;
        }

        // The state is removed here, before finishFusion, so that tickFusions never finishes the
        // same fusion a second time.
        FusionState state = FUSIONS.remove(hostId);
        if (state == null) {
            return;
        }

        // The partner is resolved before finishFusion, which clears PLAYER_TO_HOST; the partner's
        // own death event then finds no host and returns early.
        UUID otherId = deadPlayer.getUUID().equals(state.hostId) ? state.attachedId : state.hostId;
        ServerPlayer other = FateBondNpcHandler.resolve(deadPlayer.getServer(), otherId);
        // Clear the merged identity while the original pair is still available.
        finishFusion(deadPlayer.getServer(), state);

        // finishFusion restores the partner's saved invulnerability, so it is cleared again here
        // to make sure kill takes effect.
        if (other != null && other.isAlive()) {
            other.setInvulnerable(false);
            other.kill();
        }
    }

    /**
     * The attacked/interaction/block/toss handlers below all cancel the event for an attached
     * player only, so the hidden passenger cannot act in the world while the host acts normally.
     */
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    public static void onItemToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isAttached(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Every fusion is finished first so players get their armour, bracelets, game mode and
     * attributes back; the maps are cleared afterwards, because finishFusion does not remove
     * FUSIONS entries itself.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        for (FusionState state : new ArrayList<>(FUSIONS.values())) {
            finishFusion(event.getServer(), state);
        }

        // Charging players get their glow cleared; resolve may return null, and clearChargeGlow
        // still clears the stack saved in the state.
        for (Map.Entry<UUID, ChargeState> entry : CHARGING.entrySet()) {
            ServerPlayer player = FateBondNpcHandler.resolve(event.getServer(), entry.getKey());
            clearChargeGlow(player, entry.getValue());
        }
        CHARGING.clear();
        FUSIONS.clear();
        PENDING_FUSION_HOSTS.clear();
        PLAYER_TO_HOST.clear();
        CAMERA_RESYNC_TICKS.clear();
        FUSION_TORNADOS.clear();
        SEPARATION_PARTICLES.clear();
    }

    /**
     * Runs after stopping and also clears COOLDOWNS, which the stopping handler leaves in place.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        CHARGING.clear();
        FUSIONS.clear();
        PENDING_FUSION_HOSTS.clear();
        PLAYER_TO_HOST.clear();
        COOLDOWNS.clear();
        CAMERA_RESYNC_TICKS.clear();
        FUSION_TORNADOS.clear();
        SEPARATION_PARTICLES.clear();
    }

    /**
     * Refuses dead players, spectators, players already charging and anyone in a fusion; either
     * bond colour must also be held in its matching hand.
     */
    private static void beginCharging(ServerPlayer player) {
        if (!player.isAlive()
            || player.isSpectator()
            || CHARGING.containsKey(player.getUUID())
            || PLAYER_TO_HOST.containsKey(player.getUUID())) {
            return;
        }

        // equippedStack returns EMPTY for a null colour, so the null check below can come after
        // the call.
        BondColor color = equippedColor(player);
        ItemStack stack = equippedStack(player, color);
        if (color == null || stack.isEmpty()) {
            return;
        }

        // Remaining cooldown is rounded up to whole seconds: 21 ticks gives (21+19)/20 = 2, and 20
        // ticks gives 1.
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        if (readyAt > now) {
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable(
                "message.nera_jadis.skill_cooldown",
                Component.translatable("skill.nera_jadis.fate_synchronization"),
                seconds
            ), true);
            return;
        }

        // The held stack glows and the equipment is re-synced so other clients see the charging
        // bracelet.
        FateBondItem.setSkillGlowing(stack, true);
        FateBondNpcHandler.syncEquipment(player);
        // The dimension and start tick are stored so isValidCharge can cancel on a dimension
        // change and pairing can measure age.
        CHARGING.put(player.getUUID(), new ChargeState(
            player.serverLevel().dimension(),
            now,
            color,
            stack
        ));
        player.serverLevel().playSound(
            null,
            player.blockPosition(),
            SoundEvents.AMETHYST_BLOCK_RESONATE,
            SoundSource.PLAYERS,
            0.75F,
            color == BondColor.RED ? 0.8F : 1.35F
        );
        // Age 0 draws the first ring at its smallest radius right away, before the first charging
        // tick.
        sendChargeParticles(player.serverLevel(), player, color, 0L);

        // A charging blue player also starts charging a nearby red NPC.
        if (color == BondColor.BLUE && !FateBondNpcHandler.isNpc(player)) {
            // The recursive call cannot recurse again, because the NPC is red and only a blue
            // non-NPC triggers this branch.
            ServerPlayer npc = FateBondNpcHandler.findNearbyRedNpc(player);
            if (npc != null) {
                beginCharging(npc);
            }
        }
    }

    /**
     * Safe to call when not charging: remove returns null and clearChargeGlow ignores a null
     * state.
     */
    private static void cancelCharging(ServerPlayer player) {
        ChargeState state = CHARGING.remove(player.getUUID());
        clearChargeGlow(player, state);
    }

    /**
     * Also used on logout; it ends the fusion from either side by looking up the host first.
     */
    private static void cancelPlayer(ServerPlayer player) {
        cancelCharging(player);
        UUID hostId = PLAYER_TO_HOST.get(player.getUUID());
        if (hostId == null) {
            return;
        }

        FusionState state = FUSIONS.remove(hostId);
        if (state != null) {
            finishFusion(player.getServer(), state);
        }
    }

    /**
     * Only checks charge, fusion and cooldown state; the caller is expected to deal with
     * equipment.
     */
    static boolean canNpcStartCharging(ServerPlayer npc) {
        return !CHARGING.containsKey(npc.getUUID())
            && !PLAYER_TO_HOST.containsKey(npc.getUUID())
            && COOLDOWNS.getOrDefault(npc.getUUID(), 0L) <= npc.getServer().getTickCount();
    }

    /**
     * Like cancelPlayer but with an explicit server, and it also drops the NPC's cooldown and
     * camera counter so no stale entry stays behind.
     */
    public static void removeNpc(MinecraftServer server, ServerPlayer npc) {
        cancelCharging(npc);
        UUID hostId = PLAYER_TO_HOST.get(npc.getUUID());
        if (hostId != null) {
            FusionState state = FUSIONS.remove(hostId);
            if (state != null) {
                finishFusion(server, state);
            }
        }

        COOLDOWNS.remove(npc.getUUID());
        CAMERA_RESYNC_TICKS.remove(npc.getUUID());
    }

    /**
     * Each charge is validated and kept glowing, with particles drawn every third tick of age;
     * pairing then runs over the charges that survived.
     */
    private static void tickCharging(MinecraftServer server) {
        long now = server.getTickCount();
        Iterator<Map.Entry<UUID, ChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChargeState> entry = iterator.next();
            ChargeState state = entry.getValue();
            ServerPlayer player = FateBondNpcHandler.resolve(server, entry.getKey());
            if (!isValidCharge(player, state)) {
                clearChargeGlow(player, state);
                iterator.remove();
                continue;
            }

            // Re-apply every tick in case the equipped stack instance changed.
            FateBondItem.setSkillGlowing(equippedStack(player, state.color), true);

            // Age is measured from the tick beginCharging stored, so it is 0 on the starting tick.
            long age = now - state.startedTick;
            // Particles every third tick of age, for example at ages 0, 3 and 6.
            if (age % 3L == 0L) {
                sendChargeParticles(player.serverLevel(), player, state.color, age);
            }

            // Exact equality fires the ready message once, at age 60; pairing itself uses >=, so
            // later ages stay eligible.
            if (age == CHARGE_TICKS) {
                player.displayClientMessage(Component.translatable("message.nera_jadis.fate_bond_ready"), true);
            }
        }

        // Runs after the loop so invalid charges are already gone and cannot be paired.
        pairReadyPlayers(server, now);
    }

    /**
     * A charge stays valid only while the player is alive, not spectating, in the starting
     * dimension and holding the same colour in the same hand.
     */
    private static boolean isValidCharge(ServerPlayer player, ChargeState state) {
        if (player == null
            || !player.isAlive()
            || player.isSpectator()
            || !player.serverLevel().dimension().equals(state.dimension)
            || equippedColor(player) != state.color
            || equippedStack(player, state.color).isEmpty()) {
            return false;
        }

        // NPCs only keep charging while a nearby blue player is charging.
        return !FateBondNpcHandler.isNpc(player) || hasNearbyChargingBluePlayer(player);
    }

    /**
     * A nearby blue player counts only if they are a real, living, non-spectator player in the
     * same level within six blocks, charging blue and still holding blue.
     */
    private static boolean hasNearbyChargingBluePlayer(ServerPlayer npc) {
        for (Map.Entry<UUID, ChargeState> entry : CHARGING.entrySet()) {
            ChargeState state = entry.getValue();
            if (state.color != BondColor.BLUE) {
                continue;
            }
            ServerPlayer player = FateBondNpcHandler.resolve(npc.getServer(), entry.getKey());
            if (player != null
                && !FateBondNpcHandler.isNpc(player)
                && player.isAlive()
                && !player.isSpectator()
                && player.serverLevel() == npc.serverLevel()
                && player.distanceToSqr(npc) <= PAIR_RANGE_SQR
                && equippedColor(player) == BondColor.BLUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Greedy matching: each ready charge, oldest first, takes the first eligible partner of the
     * other colour in the same level within six blocks, and each player is used at most once per
     * tick.
     */
    private static void pairReadyPlayers(MinecraftServer server, long now) {
        // Sorting by start tick, then by UUID string, makes the pairing order the same across
        // ticks and runs regardless of hash map order.
        List<Map.Entry<UUID, ChargeState>> ready = CHARGING.entrySet().stream()
            .filter(entry -> now - entry.getValue().startedTick >= CHARGE_TICKS)
            .sorted(Comparator.<Map.Entry<UUID, ChargeState>>comparingLong(entry -> entry.getValue().startedTick)
                .thenComparing(entry -> entry.getKey().toString()))
            .toList();
        // Players already paired in this pass; startFusion removes them from CHARGING, but the
        // ready list is a snapshot, so it still contains them.
        Set<UUID> used = new HashSet<>();

        for (Map.Entry<UUID, ChargeState> first : ready) {
            if (used.contains(first.getKey())) {
                continue;
            }
            ServerPlayer firstPlayer = FateBondNpcHandler.resolve(server, first.getKey());
            if (firstPlayer == null) {
                continue;
            }

            // Scans the whole ready list, so a partner that started later than the first player
            // can still be chosen.
            for (Map.Entry<UUID, ChargeState> second : ready) {
                if (first == second
                    || used.contains(second.getKey())
                    || first.getValue().color == second.getValue().color) {
                    continue;
                }

                ServerPlayer secondPlayer = FateBondNpcHandler.resolve(server, second.getKey());
                if (secondPlayer == null
                    || secondPlayer.serverLevel() != firstPlayer.serverLevel()
                    || firstPlayer.distanceToSqr(secondPlayer) > PAIR_RANGE_SQR) {
                    continue;
                }

                // Both are marked before startFusion so the outer loop skips the partner when it
                // reaches its entry.
                used.add(first.getKey());
                used.add(second.getKey());
                startFusion(server, firstPlayer, first.getValue(), secondPlayer, second.getValue(), now);
                break;
            }
        }
    }

    /**
     * Turns two ready chargers into a pending fusion: it takes their bracelets, hides the host's
     * armour, snapshots the state to restore later, and places both players invisibly at the
     * midpoint.
     */
    private static void startFusion(
        MinecraftServer server,
        ServerPlayer firstPlayer,
        ChargeState firstState,
        ServerPlayer secondPlayer,
        ChargeState secondState,
        long now
    ) {
        CHARGING.remove(firstPlayer.getUUID());
        CHARGING.remove(secondPlayer.getUUID());

        boolean firstIsNpc = FateBondNpcHandler.isNpc(firstPlayer);
        boolean secondIsNpc = FateBondNpcHandler.isNpc(secondPlayer);
        // Two real players or two NPCs: the earlier starter hosts, with ties going to the smaller
        // UUID string. With one of each, the real player always hosts.
        boolean firstIsHost = firstIsNpc == secondIsNpc
            ? firstState.startedTick < secondState.startedTick
                || (firstState.startedTick == secondState.startedTick
                && firstPlayer.getUUID().toString().compareTo(secondPlayer.getUUID().toString()) <= 0)
            : !firstIsNpc;
        ServerPlayer host = firstIsHost ? firstPlayer : secondPlayer;
        ServerPlayer attached = firstIsHost ? secondPlayer : firstPlayer;

        // Colour picks the bracelet owners independently of the host role; the red one gives up
        // the off hand and the blue one the main hand.
        ServerPlayer redPlayer = firstState.color == BondColor.RED ? firstPlayer : secondPlayer;
        ServerPlayer bluePlayer = firstState.color == BondColor.BLUE ? firstPlayer : secondPlayer;
        // Copies are kept in the state, and the hands are emptied next; returnBracelet gives the
        // copies back when the fusion ends.
        ItemStack redBracelet = redPlayer.getOffhandItem().copy();
        ItemStack blueBracelet = bluePlayer.getMainHandItem().copy();
        FateBondItem.setSkillGlowing(redBracelet, true);
        FateBondItem.setSkillGlowing(blueBracelet, true);
        redPlayer.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        bluePlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        FateBondNpcHandler.syncEquipment(redPlayer);
        FateBondNpcHandler.syncEquipment(bluePlayer);

        // Taken before the effect snapshot and the state record; the stacks are returned at reveal
        // by restoreHostArmor.
        List<ItemStack> hostArmor = hideHostArmor(host);
        // Halfway between both players; both are held here while pending, and the tornado and
        // sound come from here.
        Vec3 midpoint = host.position().add(attached.position()).scale(0.5D);
        // The host's beneficial effects are snapshotted so finishFusion can give them back with
        // their remaining time.
        List<MobEffectInstance> originalHostBeneficialEffects =
            captureBeneficialEffects(host);
        // Merged now, at pairing, but only applied at reveal; the effect types are kept so
        // finishFusion can remove exactly these.
        List<MobEffectInstance> fusedBeneficialEffects =
            mergeBeneficialEffects(host, attached);
        Set<Holder<MobEffect>> fusedEffectTypes = new HashSet<>();
        for (MobEffectInstance effect : fusedBeneficialEffects) {
            fusedEffectTypes.add(effect.getEffect());
        }
        // startedTick is the reveal tick (now + 20), so tickFusions measures the one-minute
        // lifetime from the reveal, not from pairing.
        FusionState state = new FusionState(
            host.getUUID(),
            attached.getUUID(),
            redPlayer.getUUID(),
            bluePlayer.getUUID(),
            now + FUSION_REVEAL_DELAY_TICKS,
            createFusionName(host, attached),
            midpoint,
            redBracelet,
            blueBracelet,
            hostArmor,
            host.isInvisible(),
            attached.isInvisible(),
            attached.isInvulnerable(),
            attached.isNoGravity(),
            attached.noPhysics,
            // Saved before the attached player is forced into spectator mode.
            attached.gameMode.getGameModeForPlayer(),
            originalHostBeneficialEffects,
            fusedBeneficialEffects,
            fusedEffectTypes
        );

        // The server keeps both identities hidden and frozen for one second.
        FUSIONS.put(host.getUUID(), state);
        // Registered in both maps right away, so both players count as participants and are
        // blocked by the interaction handlers during the pending window.
        PENDING_FUSION_HOSTS.add(host.getUUID());
        PLAYER_TO_HOST.put(host.getUUID(), host.getUUID());
        PLAYER_TO_HOST.put(attached.getUUID(), host.getUUID());
        // Hidden right away as well, so nobody sees the players before the first fusion tick
        // re-applies the hold.
        hidePendingFusionParticipant(host, midpoint);
        hidePendingFusionParticipant(attached, midpoint);
        ModNetworking.broadcastFateBondFusionVisibility(host, attached, true);
        // The emitter is keyed by host so finishFusion can stop it, and it runs independently of
        // the fusion's own tick branch.
        FUSION_TORNADOS.put(
            host.getUUID(),
            new FusionTornadoEmitter(host.serverLevel().dimension(), midpoint)
        );
        host.serverLevel().playSound(
            null,
            midpoint.x,
            midpoint.y,
            midpoint.z,
            ModSounds.FATE_BOND_FUSION.get(),
            SoundSource.PLAYERS,
            1.0F,
            1.0F
        );
        // The converging rings follow each tick from tickFusions() until the
        // reveal.
        sendFusionOutwardBurst(host.serverLevel(), midpoint.add(0.0D, 1.0D, 0.0D));
    }

    /**
     * Per fusion: end it on a missing or dead participant or when time runs out, hold and converge
     * while pending, reveal when due, otherwise keep the attached player glued to the host and
     * draw effects.
     */
    private static void tickFusions(MinecraftServer server) {
        tickFusionTornadoEmitters(server);

        // Tornado emitters are advanced above, before any fusion in this loop can be finished and
        // remove its emitter.
        long now = server.getTickCount();
        Iterator<Map.Entry<UUID, FusionState>> iterator = FUSIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            // finishFusion does not remove the map entry, so iterator.remove right after it is
            // required.
            FusionState state = iterator.next().getValue();
            ServerPlayer host = FateBondNpcHandler.resolve(server, state.hostId);
            ServerPlayer attached = FateBondNpcHandler.resolve(server, state.attachedId);
            // During the pending window now - startedTick is negative, so the time limit only
            // starts counting after the reveal.
            if (host == null
                || attached == null
                || !host.isAlive()
                || !attached.isAlive()
                || now - state.startedTick >= FUSION_TICKS) {
                finishFusion(server, state);
                iterator.remove();
                continue;
            }

            // Both players are pinned to the center again every pending tick, so any movement in
            // between is undone.
            if (PENDING_FUSION_HOSTS.contains(state.hostId)) {
                hidePendingFusionParticipant(host, state.fusionCenter);
                hidePendingFusionParticipant(attached, state.fusionCenter);
                // Age counted from the tick the fusion started pending.
                long transitionAge = now - (state.startedTick - FUSION_REVEAL_DELAY_TICKS);
                // Pending lasts 20 ticks; the transition age runs from 0 on the pairing tick to 20
                // on the reveal tick, driving the converging rings.
                sendFusionTransitionConvergence(host.serverLevel(), state.fusionCenter, transitionAge);
                // The reveal happens on the tick where now reaches startedTick, and the
                // convergence burst for that same tick is still sent above.
                if (now < state.startedTick) {
                    continue;
                }

                // Taken out of the pending set before activation, so the name and tracking logic
                // treat the fusion as revealed from here on.
                NeraJadisAdvancements.awardFusion(host, attached);
                PENDING_FUSION_HOSTS.remove(state.hostId);
                activatePendingFusion(host, attached, state);
                continue;
            }

            // Re-applied every revealed tick, because the host moves and turns and the attached
            // player must follow exactly.
            applyAttachedState(host, attached);
            // Age is 0 on the reveal tick; remaining time counts down from 1200.
            long fusionAge = now - state.startedTick;
            long remainingTicks = FUSION_TICKS - fusionAge;
            // With 40 ticks left, remaining is 40 and the warning shows; it stops once remaining
            // reaches 0, and the fusion ends that tick anyway.
            if (remainingTicks > 0L && remainingTicks <= SEPARATION_WARNING_TICKS) {
                sendSeparationWarning(host.serverLevel(), host, fusionAge);
            }

            // Aura every 8 ticks and a fusion-state rebroadcast every 40 ticks, both counted from
            // the reveal tick.
            if (fusionAge % 8L == 0L) {
                sendFusionAura(host.serverLevel(), host, fusionAge);
            }
            if (fusionAge % 40L == 0L) {
                ModNetworking.broadcastFateBondFusionState(
                    host,
                    true,
                    state.fusedName
                );
            }
        }
    }

    /**
     * Stops item use, makes the player invisible and pins them at the center with zero motion and
     * no fall distance.
     */
    private static void hidePendingFusionParticipant(ServerPlayer player, Vec3 center) {
        // Held at the center, invisible and motionless, until the reveal.
        player.stopUsingItem();
        player.setInvisible(true);
        player.teleportTo(center.x, center.y, center.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        // Flags the entity so its zeroed motion is sent to clients after the teleport.
        player.hurtMarked = true;
    }

    /**
     * Reveal step: puts both players on the center, gives the host's armour back, applies the
     * fused stats and effects, then announces the fused identity to everyone.
     */
    private static void activatePendingFusion(ServerPlayer host, ServerPlayer attached, FusionState state) {
        Vec3 center = state.fusionCenter;
        host.teleportTo(center.x, center.y, center.z);
        attached.teleportTo(center.x, center.y, center.z);
        host.setDeltaMovement(Vec3.ZERO);
        attached.setDeltaMovement(Vec3.ZERO);

        // Only the host's armor was hidden while pending.
        restoreHostArmor(host, state);
        // The attached player stays hidden; only the host takes back its pre-fusion invisibility.
        host.setInvisible(state.hostWasInvisible);
        ModNetworking.broadcastFateBondParticipantVisibility(host, state.hostWasInvisible);
        ModNetworking.broadcastFateBondParticipantVisibility(attached, true);

        // Runs after the armour is back, so the host's armour value includes its own gear when the
        // armour target is computed.
        applyFusionAttributes(host, attached);
        applyFusedBeneficialEffects(host, state.fusedBeneficialEffects);
        applyAttachedState(host, attached);
        // Both names are refreshed so onNameFormat now returns the fused name, since the host is
        // no longer pending.
        host.refreshDisplayName();
        attached.refreshDisplayName();
        ModNetworking.broadcastFateBondFusionState(host, true, state.fusedName);
        // The palette is sent to all clients with the fused flag true, matching what
        // onStartTracking sends to later observers.
        ModNetworking.broadcastFateBondSkinPalette(
            host.getId(),
            attached.getId(),
            true
        );
        // The announcement goes to every online player through sendFusionAnnouncement.
        sendFusionAnnouncement(host, attached, state.fusedName);
    }

    /**
     * Makes the attached player a spectator glued to the host, facing the same way, and for real
     * players sets the camera to the host and re-sends it while a resync count remains.
     */
    private static void applyAttachedState(ServerPlayer host, ServerPlayer attached) {
        boolean attachedIsNpc = FateBondNpcHandler.isNpc(attached);
        // Align the attached player's eyes with the host's eyes.
        double attachedY = host.getEyeY() - attached.getEyeHeight();
        // A cross-dimension follow needs the level-aware teleport; within the same level, setPos
        // is enough.
        if (attached.serverLevel() != host.serverLevel()) {
            attached.teleportTo(
                host.serverLevel(),
                host.getX(),
                attachedY,
                host.getZ(),
                host.getYRot(),
                host.getXRot()
            );
            // Re-send the camera for a few ticks after a dimension change.
            if (!attachedIsNpc) {
                CAMERA_RESYNC_TICKS.put(attached.getUUID(), 20);
            }
        } else {
            attached.setPos(host.getX(), attachedY, host.getZ());
        }
        // Copying both rotations and the head yaw keeps the attached player's view the same as the
        // host's.
        attached.setYRot(host.getYRot());
        attached.setXRot(host.getXRot());
        attached.setYHeadRot(host.getYHeadRot());

        // Keep the attached player in spectator mode, hidden and out of the
        // world's reach.
        if (attached.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
            attached.setGameMode(GameType.SPECTATOR);
        }
        attached.stopUsingItem();
        attached.setInvisible(true);
        attached.setInvulnerable(true);
        attached.setNoGravity(true);
        attached.noPhysics = true;
        attached.setDeltaMovement(Vec3.ZERO);
        attached.fallDistance = 0.0F;

        // setCamera is only called when the camera differs, which avoids sending a camera change
        // every tick.
        if (!attachedIsNpc && attached.getCamera() != host) {
            attached.setCamera(host);
        }

        // NPCs have no client camera, so they never use the resync counter.
        Integer remainingCameraSyncs = attachedIsNpc ? null : CAMERA_RESYNC_TICKS.get(attached.getUUID());
        if (remainingCameraSyncs != null) {
            // The counter counts down one send per call; a stored 20 gives 20 re-sends before the
            // entry is removed at 1.
            attached.connection.send(new ClientboundSetCameraPacket(host));
            if (remainingCameraSyncs <= 1) {
                CAMERA_RESYNC_TICKS.remove(attached.getUUID());
            } else {
                CAMERA_RESYNC_TICKS.put(attached.getUUID(), remainingCameraSyncs - 1);
            }
        }
    }

    /**
     * Tears down a fusion in a fixed order: lookups and shared effects first, then skill cancels,
     * the host restore, the attached restore and separation, client updates, bracelets, and
     * finally cooldowns and particles. The caller must remove the FUSIONS entry itself.
     */
    private static void finishFusion(MinecraftServer server, FusionState state) {
        // The maps are cleared before anything else, so the events fired by the restore steps
        // below (name refresh, teleport, game mode) already see neither player as a participant.
        PENDING_FUSION_HOSTS.remove(state.hostId);
        FUSION_TORNADOS.remove(state.hostId);
        PLAYER_TO_HOST.remove(state.hostId);
        PLAYER_TO_HOST.remove(state.attachedId);

        // Any lookup may be null, for example after a logout, and every step below is guarded for
        // that.
        ServerPlayer host = FateBondNpcHandler.resolve(server, state.hostId);
        ServerPlayer attached = FateBondNpcHandler.resolve(server, state.attachedId);
        ServerPlayer redPlayer = FateBondNpcHandler.resolve(server, state.redPlayerId);
        ServerPlayer bluePlayer = FateBondNpcHandler.resolve(server, state.bluePlayerId);
        // The split point is the host's current position, not the stored pairing midpoint, because
        // the host may have moved during the fusion.
        Vec3 fusionCenter = host == null ? null : host.position();
        ServerLevel fusionLevel = host == null ? null : host.serverLevel();
        // Harmful effects are read before anything is restored, so both players leave with the
        // same merged set.
        List<MobEffectInstance> sharedHarmfulEffects =
            mergeHarmfulEffects(host, attached);
        // Stop skills still running for either participant.
        ChantingDemonUltimateHandler.cancelForFusion(host);
        ChantingDemonUltimateHandler.cancelForFusion(attached);
        // Half the fused host's current health, but only when both are alive; -1 means leave
        // health unchanged. For example, 36 health gives 18 each, capped by each player's own max.
        float healthShare = host != null
            && attached != null
            && host.isAlive()
            && attached.isAlive()
            ? Math.max(0.0F, host.getHealth()) * 0.5F
            : -1.0F;
        // Non-ultimate skills are cancelled for both players; a null player is ignored.
        interruptNonUltimateSkills(host);
        interruptNonUltimateSkills(attached);

        // The host is restored in this order: name, armour, visibility, attributes (which also
        // clamp health), then its own effects, then the health share.
        if (host != null) {
            host.refreshDisplayName();
            restoreHostArmor(host, state);
            host.setInvisible(state.hostWasInvisible);
            // Removing the modifiers first makes getMaxHealth return the normal max, so a share of
            // 25 against a max of 20 becomes 20.
            removeFusionAttributes(host);
            // Removes every fused effect type and gives back the host's own effects, shortened by
            // the time that has passed.
            restoreHostBeneficialEffects(host, state, server.getTickCount());
            // The share is applied after the attribute removal so the cap uses the restored max
            // health.
            if (healthShare >= 0.0F) {
                host.setHealth(Math.min(healthShare, host.getMaxHealth()));
            }

            // Both players leave with the union of their harmful effects.
            applyHarmfulEffects(host, sharedHarmfulEffects);
        }
        // The attached player is restored from the saved flags; the game mode is restored before
        // the physics flags.
        if (attached != null) {
            attached.refreshDisplayName();
            boolean attachedIsNpc = FateBondNpcHandler.isNpc(attached);
            boolean returnedFromArena = false;
            // The counter is removed and the camera handed back first, so the next tick cannot
            // re-send the host's camera.
            CAMERA_RESYNC_TICKS.remove(attached.getUUID());
            if (!attachedIsNpc) {
                attached.setCamera(attached);
            }
            // Restore the game mode saved when the fusion started.
            if (attached.gameMode.getGameModeForPlayer() != state.attachedGameMode) {
                // Restores the game mode saved before spectator mode was forced.
                attached.setGameMode(state.attachedGameMode);
            }
            attached.setInvisible(state.attachedWasInvisible);
            attached.setInvulnerable(state.attachedWasInvulnerable);
            attached.setNoGravity(state.attachedHadNoGravity);
            attached.noPhysics = state.attachedHadNoPhysics;
            attached.setDeltaMovement(Vec3.ZERO);
            // Gets the same half share as the host, capped by the attached player's own max
            // health.
            if (healthShare >= 0.0F) {
                attached.setHealth(Math.min(healthShare, attached.getMaxHealth()));
            }

            // For real players the arena handler may already have moved them; in that case normal
            // separation is skipped so they are not moved twice.
            if (host != null && !attachedIsNpc) {
                returnedFromArena = JudgmentUltimateHandler.returnAttachedPlayerFromArena(
                    host,
                    attached
                );
            }
            // Separate only when the host exists and no arena return already
            // moved the attached player.
            if (host != null && !returnedFromArena && fusionCenter != null) {
                separateFusionParticipants(host, attached, fusionCenter);
            }

            applyHarmfulEffects(attached, sharedHarmfulEffects);
        }
        // Visibility and fusion flags are broadcast only for the players that resolved; the
        // palette reset uses -1 when the partner is missing.
        if (host != null) {
            ModNetworking.broadcastFateBondParticipantVisibility(host, state.hostWasInvisible);
        }
        if (attached != null) {
            ModNetworking.broadcastFateBondParticipantVisibility(attached, state.attachedWasInvisible);
        }
        if (host != null && attached != null) {
            ModNetworking.broadcastFateBondFusionVisibility(host, attached, false);
        }
        // The palette reset is sent to all clients with the fused flag false.
        if (host != null) {
            ModNetworking.broadcastFateBondSkinPalette(
                host.getId(),
                attached == null ? -1 : attached.getId(),
                false
            );
        }

        // Glow is cleared on the saved copies before they are returned, and then on every
        // inventory stack in case a glowing stack is still somewhere else.
        FateBondItem.setSkillGlowing(state.redBracelet, false);
        FateBondItem.setSkillGlowing(state.blueBracelet, false);
        // Red goes back to the off hand and blue to the main hand, or into the inventory or onto
        // the ground if that slot is taken.
        returnBracelet(redPlayer, EquipmentSlot.OFFHAND, state.redBracelet);
        returnBracelet(bluePlayer, EquipmentSlot.MAINHAND, state.blueBracelet);
        // Equipment is re-synced after the glow is cleared so the bracelets look normal on other
        // clients.
        clearAllBondGlow(redPlayer);
        clearAllBondGlow(bluePlayer);
        FateBondNpcHandler.syncEquipment(redPlayer);
        FateBondNpcHandler.syncEquipment(bluePlayer);

        // Both bracelet holders get the same ready tick; for example, ending at tick 5000 means
        // charging is allowed again from tick 5400.
        long readyAt = server.getTickCount() + COOLDOWN_TICKS;
        COOLDOWNS.put(state.redPlayerId, readyAt);
        COOLDOWNS.put(state.bluePlayerId, readyAt);
        // These lookups use the player list rather than resolve, and are used only for the HUD
        // sync.
        ServerPlayer red = server.getPlayerList().getPlayer(state.redPlayerId);
        ServerPlayer blue = server.getPlayerList().getPlayer(state.bluePlayerId);
        SkillHudServerSync.syncPlayer(red);
        SkillHudServerSync.syncPlayer(blue);
        // The separation effect and the final state broadcast need the host, because the center
        // and level came from the host.
        if (host != null && fusionLevel != null && fusionCenter != null) {
            startSeparationParticleEffect(server, fusionLevel, fusionCenter);
            ModNetworking.broadcastFateBondFusionState(
                host,
                false,
                ""
            );
        }
    }

    /**
     * Copies the four armour stacks in ARMOR_SLOTS order, empties the slots and pushes the empty
     * equipment to trackers and the host's own menu.
     */
    private static List<ItemStack> hideHostArmor(ServerPlayer host) {
        List<ItemStack> armor = new ArrayList<>(ARMOR_SLOTS.size());
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // A copy is stored because the slot is emptied right after; the returned list is the
            // one FusionState keeps.
            armor.add(host.getItemBySlot(slot).copy());
            host.setItemSlot(slot, ItemStack.EMPTY);
        }
        // Sends the now-empty armour to trackers and the host itself; the inventory menu is synced
        // next for the host's own screen.
        syncHostArmor(host);
        host.containerMenu.broadcastChanges();
        return armor;
    }

    /**
     * Returns each saved stack once, to its slot if empty, otherwise to the inventory, otherwise
     * as a drop at the host.
     */
    private static void restoreHostArmor(ServerPlayer host, FusionState state) {
        for (int index = 0; index < ARMOR_SLOTS.size(); index++) {
            // set(index, EMPTY) takes the stack out of the state, so the second call from
            // finishFusion after the reveal finds nothing left to restore.
            ItemStack original = state.hostArmor.set(index, ItemStack.EMPTY);
            if (original.isEmpty()) {
                continue;
            }

            EquipmentSlot slot = ARMOR_SLOTS.get(index);
            // The host may have equipped something while the fusion was running; that item is left
            // in place and the saved piece goes to the inventory instead.
            if (host.getItemBySlot(slot).isEmpty()) {
                host.setItemSlot(slot, original);
            } else if (!host.getInventory().add(original)) {
                host.drop(original, false);
            }
        }
        syncHostArmor(host);
        host.containerMenu.broadcastChanges();
    }

    /**
     * Builds one equipment packet for all four armour slots from the host's current items.
     */
    private static void syncHostArmor(ServerPlayer host) {
        List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>(ARMOR_SLOTS.size());
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            equipment.add(Pair.of(slot, host.getItemBySlot(slot).copy()));
        }
        // broadcastAndSend reaches everyone tracking the host and the host itself.
        host.serverLevel().getChunkSource().broadcastAndSend(
            host,
            new ClientboundSetEquipmentPacket(host.getId(), equipment)
        );
    }

    /**
     * Cancels each judgment-family skill and, if any of them was running, broadcasts one
     * cancellation; the spear skill and item use are stopped regardless.
     */
    private static void interruptNonUltimateSkills(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // The |= chain still calls every cancel even after one returns true, so no running skill
        // is skipped.
        boolean canceledJudgmentSkill = JudgmentSkillHandler.cancelForCaster(player);
        canceledJudgmentSkill |= JudgmentImpactSkillHandler.cancel(player);
        canceledJudgmentSkill |= JudgmentLifeArbitrationHandler.cancel(player);
        canceledJudgmentSkill |= JudgmentCastLockHandler.cancel(player);
        if (canceledJudgmentSkill) {
            ModNetworking.broadcastSkillCancellation(player);
        }
        SkySpearSkillHandler.cancel(player);
        player.stopUsingItem();
    }

    /**
     * Places the host two blocks to its own left and the attached player two blocks to its right,
     * in free space, both facing the host's last view.
     */
    private static void separateFusionParticipants(
        ServerPlayer host,
        ServerPlayer attached,
        Vec3 center
    ) {
        // The X axis rotated by the host's yaw; for yaw 0 it stays (2,0,0), so the two players end
        // up four blocks apart.
        Vec3 right = new Vec3(2.0D, 0.0D, 0.0D)
            .yRot((float) Math.toRadians(-host.getYRot()));
        ServerLevel level = host.serverLevel();
        // Each side is searched separately, using that player's own bounding box.
        Vec3 hostPosition = findSafeSeparationPosition(
            level,
            host,
            center.subtract(right)
        );
        Vec3 attachedPosition = findSafeSeparationPosition(
            level,
            attached,
            center.add(right)
        );

        // The yaw and pitch are read before the host moves, and both players are given these same
        // values.
        float yaw = host.getYRot();
        float pitch = host.getXRot();
        moveSeparatedParticipant(host, level, hostPosition, yaw, pitch);
        moveSeparatedParticipant(attached, level, attachedPosition, yaw, pitch);
        host.setDeltaMovement(Vec3.ZERO);
        attached.setDeltaMovement(Vec3.ZERO);
        host.hurtMarked = true;
        attached.hurtMarked = true;
    }

    /**
     * Tries the desired spot and up to three blocks above it, returning the first whose moved
     * bounding box collides with nothing.
     */
    private static Vec3 findSafeSeparationPosition(
        ServerLevel level,
        ServerPlayer player,
        Vec3 desired
    ) {
        for (int upward = 0; upward <= 3; upward++) {
            Vec3 candidate = desired.add(0.0D, upward, 0.0D);
            // The bounding box is moved by the offset from the player's current spot to the
            // candidate, so the check tests where the player would stand.
            if (level.noCollision(
                player,
                player.getBoundingBox().move(
                    candidate.x - player.getX(),
                    candidate.y - player.getY(),
                    candidate.z - player.getZ()
                )
            )) {
                return candidate;
            }
        }

        // No free spot found; fall back to the highest candidate.
        return desired.add(0.0D, 3.0D, 0.0D);
    }

    /**
     * NPCs are placed with moveTo and an explicit head and body yaw; real players are teleported
     * through the level so their client is updated.
     */
    private static void moveSeparatedParticipant(
        ServerPlayer player,
        ServerLevel level,
        Vec3 position,
        float yaw,
        float pitch
    ) {
        if (FateBondNpcHandler.isNpc(player)) {
            player.moveTo(position.x, position.y, position.z, yaw, pitch);
            player.setYHeadRot(yaw);
            player.setYBodyRot(yaw);
        } else {
            player.teleportTo(level, position.x, position.y, position.z, yaw, pitch);
        }
    }

    /**
     * Six particles circle the host, turning 0.30 radians per tick of age, with alternating radii
     * of 0.72 and 0.88 and heights of 0.20, 0.85 and 1.50 above the feet.
     */
    private static void sendSeparationWarning(ServerLevel level, ServerPlayer host, long fusionAge) {
        // Emitted on every other tick.
        if (fusionAge % 2L != 0L) {
            return;
        }

        double rotation = fusionAge * 0.30D;
        for (int i = 0; i < 6; i++) {
            double angle = rotation + (Math.PI * 2.0D * i / 6.0D);
            // i % 2 alternates the radius and i % 3 cycles through three heights, so neighbouring
            // particles sit at different spots.
            double radius = 0.72D + (i % 2) * 0.16D;
            double y = host.getY() + 0.20D + (i % 3) * 0.65D;
            level.sendParticles(
                ParticleTypes.END_ROD,
                host.getX() + Math.cos(angle) * radius,
                y,
                host.getZ() + Math.sin(angle) * radius,
                1,
                0.015D,
                0.025D,
                0.015D,
                0.005D
            );
        }
    }

    /**
     * Queues the delayed scatter and plays the first burst and sound one block above the given
     * center.
     */
    private static void startSeparationParticleEffect(
        MinecraftServer server,
        ServerLevel level,
        Vec3 center
    ) {
        // The raised center is the one saved, so the held swirl and the scatter both appear at
        // chest height.
        Vec3 raisedCenter = center.add(0.0D, 1.0D, 0.0D);
        SEPARATION_PARTICLES.add(new SeparationParticleState(
            level.dimension(),
            raisedCenter,
            server.getTickCount()
        ));
        level.sendParticles(
            ParticleTypes.END_ROD,
            raisedCenter.x,
            raisedCenter.y,
            raisedCenter.z,
            28,
            0.65D,
            0.9D,
            0.65D,
            0.015D
        );
        level.playSound(
            null,
            (int) raisedCenter.x,
            (int) raisedCenter.y,
            (int) raisedCenter.z,
            SoundEvents.AMETHYST_BLOCK_RESONATE,
            SoundSource.PLAYERS,
            0.65F,
            1.1F
        );
    }

    /**
     * Each effect swirls every other tick for its first 20 ticks, then scatters once and is
     * removed. An effect whose level is no longer loaded is dropped.
     */
    private static void tickSeparationParticles(MinecraftServer server) {
        long now = server.getTickCount();
        Iterator<SeparationParticleState> iterator = SEPARATION_PARTICLES.iterator();
        while (iterator.hasNext()) {
            SeparationParticleState state = iterator.next();
            ServerLevel level = server.getLevel(state.dimension);
            if (level == null) {
                iterator.remove();
                continue;
            }

            // Age 0 is the finish tick; the scatter fires at age 20.
            long age = now - state.startedTick;
            if (age < SEPARATION_HOLD_TICKS) {
                // Hold a compact swirl for one second before release.
                if (age % 2L == 0L) {
                    sendHeldSeparationParticles(level, state.center, age);
                }
                continue;
            }

            sendSeparationScatter(level, state.center);
            iterator.remove();
        }
    }

    /**
     * Eight particles at radii of 0.55 and 0.77, rotating 0.22 radians per tick of age, at
     * vertical offsets of -0.48, -0.16, 0.16 and 0.48.
     */
    private static void sendHeldSeparationParticles(
        ServerLevel level,
        Vec3 center,
        long age
    ) {
        double rotation = age * 0.22D;
        for (int i = 0; i < 8; i++) {
            double angle = rotation + (Math.PI * 2.0D * i / 8.0D);
            // Even indices get 0.55 and odd indices 0.77, giving an inner and an outer ring.
            double radius = 0.55D + (i % 2) * 0.22D;
            level.sendParticles(
                ParticleTypes.END_ROD,
                center.x + Math.cos(angle) * radius,
                center.y + (i % 4 - 1.5D) * 0.32D,
                center.z + Math.sin(angle) * radius,
                1,
                0.01D,
                0.015D,
                0.01D,
                0.0D
            );
        }
    }

    /**
     * Fires 32 particles outward from the center with slight tilts, then plays a soft chime.
     */
    private static void sendSeparationScatter(ServerLevel level, Vec3 center) {
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2.0D * i / 32.0D;
            // Vertical tilt cycles from -0.4 to 0.4 in steps of 0.1 over every nine particles,
            // before the direction is normalized.
            double vertical = ((i % 9) - 4.0D) * 0.10D;
            Vec3 direction = new Vec3(Math.cos(angle), vertical, Math.sin(angle)).normalize();
            // Speeds cycle over five values: 0.16, 0.185, 0.21, 0.235 and 0.26.
            double speed = 0.16D + (i % 5) * 0.025D;
            Vec3 velocity = direction.scale(speed);
            // With a zero count, the three offset fields become the client
            // particle's initial delta and therefore its scatter direction.
            level.sendParticles(
                ParticleTypes.END_ROD,
                center.x,
                center.y,
                center.z,
                0,
                velocity.x,
                velocity.y,
                velocity.z,
                1.0D
            );
        }
        // The coordinates are cast to int, so the sound plays at the corner of the block that
        // holds the center.
        level.playSound(
            null,
            (int) center.x,
            (int) center.y,
            (int) center.z,
            SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.PLAYERS,
            0.25F,
            1.6F
        );
    }

    /**
     * A missing player or an empty stack is ignored; otherwise the stack goes to the slot if it is
     * empty, else to the inventory, else it is dropped.
     */
    private static void returnBracelet(ServerPlayer player, EquipmentSlot slot, ItemStack bracelet) {
        if (player == null || bracelet.isEmpty()) {
            return;
        }

        if (player.getItemBySlot(slot).isEmpty()) {
            player.setItemSlot(slot, bracelet);
        } else if (!player.getInventory().add(bracelet)) {
            player.drop(bracelet, false);
        }
    }

    /**
     * Clears the glow flag on every main inventory and off-hand stack; armour slots are not
     * touched.
     */
    private static void clearAllBondGlow(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Walks the whole inventory because a bracelet may have been moved away from the hand it
        // was charged in.
        player.getInventory().items.forEach(stack -> FateBondItem.setSkillGlowing(stack, false));
        player.getInventory().offhand.forEach(stack -> FateBondItem.setSkillGlowing(stack, false));
    }

    /**
     * Clears both the stack saved when charging began and whatever stack is in that colour's hand
     * now, since tickCharging may have lit a different stack.
     */
    private static void clearChargeGlow(ServerPlayer player, ChargeState state) {
        if (state == null) {
            return;
        }

        FateBondItem.setSkillGlowing(state.stack, false);
        if (player != null) {
            // equippedStack returns the hand stack even if it is not a bond; that stack's glow is
            // cleared anyway.
            FateBondItem.setSkillGlowing(equippedStack(player, state.color), false);
            FateBondNpcHandler.syncEquipment(player);
        }
    }

    /**
     * Sets the host's max health and armour to 1.5 times the pair's sums, using modifiers that add
     * only the missing amount, and sets health to 1.5 times their summed health, capped at the new
     * max.
     */
    private static void applyFusionAttributes(ServerPlayer host, ServerPlayer attached) {
        // For example, two 20-health players give a target max of 60; current health of 10 and 14
        // gives min(60, 36) = 36.
        double targetMaxHealth = (host.getMaxHealth() + attached.getMaxHealth())
            * FUSION_ATTRIBUTE_MULTIPLIER;
        // Health scales the same way, capped at the fused maximum.
        float targetHealth = (float) Math.min(
            targetMaxHealth,
            (host.getHealth() + attached.getHealth()) * FUSION_ATTRIBUTE_MULTIPLIER
        );
        // For example, armour of 10 and 5 gives a target of 22.5.
        double targetArmor = (host.getAttributeValue(Attributes.ARMOR)
            + attached.getAttributeValue(Attributes.ARMOR))
            * FUSION_ATTRIBUTE_MULTIPLIER;

        // The old modifier is removed first so getValue excludes it, and the new amount is never
        // negative.
        AttributeInstance maxHealth = host.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.removeModifier(FUSION_MAX_HEALTH_ID);
            // Add only the remainder needed to reach the target, on top of any
            // other modifiers.
            double addedHealth = Math.max(0.0D, targetMaxHealth - maxHealth.getValue());
            // Transient modifiers are not saved with the player; removeFusionAttributes removes
            // them by id.
            maxHealth.addTransientModifier(new AttributeModifier(
                FUSION_MAX_HEALTH_ID,
                addedHealth,
                AttributeModifier.Operation.ADD_VALUE
            ));
        }
        AttributeInstance armor = host.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(FUSION_ARMOR_ID);
            // Add only the missing remainder to reach 1.5x the sum of both
            // players' current armor values.
            double addedArmor = Math.max(0.0D, targetArmor - armor.getValue());
            armor.addTransientModifier(new AttributeModifier(
                FUSION_ARMOR_ID,
                addedArmor,
                AttributeModifier.Operation.ADD_VALUE
            ));
        }
        // Health is set last so the raised max is already in place; otherwise 36 would be clamped
        // to the normal max of 20.
        host.setHealth(targetHealth);
    }

    /**
     * Removes both fusion modifiers by id, then clamps health to the lowered max.
     */
    private static void removeFusionAttributes(ServerPlayer host) {
        AttributeInstance maxHealth = host.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.removeModifier(FUSION_MAX_HEALTH_ID);
        }
        AttributeInstance armor = host.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(FUSION_ARMOR_ID);
        }
        host.setHealth(Math.min(host.getHealth(), host.getMaxHealth()));
    }

    /**
     * Stores copies of the player's beneficial effects so later changes to the live effects do not
     * affect the snapshot.
     */
    private static List<MobEffectInstance> captureBeneficialEffects(ServerPlayer player) {
        List<MobEffectInstance> captured = new ArrayList<>();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            if (effect.getEffect().value().isBeneficial()) {
                captured.add(new MobEffectInstance(effect));
            }
        }
        // Returns an unmodifiable list that the FusionState keeps for the rest of the fusion.
        return List.copyOf(captured);
    }

    /**
     * Merges beneficial effects with the host's effects first; the LinkedHashMap keeps first-seen
     * order so they are applied in a stable order.
     */
    private static List<MobEffectInstance> mergeBeneficialEffects(
        ServerPlayer host,
        ServerPlayer attached
    ) {
        Map<Holder<MobEffect>, MobEffectInstance> merged = new LinkedHashMap<>();
        mergePlayerBeneficialEffects(merged, host);
        mergePlayerBeneficialEffects(merged, attached);
        return List.copyOf(merged.values());
    }

    /**
     * For an effect held by both players, the stronger levels add up and the longer duration wins,
     * with infinite beating any finite duration.
     */
    private static void mergePlayerBeneficialEffects(
        Map<Holder<MobEffect>, MobEffectInstance> merged,
        ServerPlayer player
    ) {
        for (MobEffectInstance incoming : player.getActiveEffects()) {
            if (!incoming.getEffect().value().isBeneficial()) {
                continue;
            }

            // Effects are keyed by their holder, so an effect held by both players merges into one
            // entry.
            MobEffectInstance existing = merged.get(incoming.getEffect());
            if (existing == null) {
                merged.put(incoming.getEffect(), new MobEffectInstance(incoming));
                continue;
            }

            // Infinite wins; otherwise the longer duration, for example 600 and 2400 gives 2400.
            int duration = existing.isInfiniteDuration() || incoming.isInfiniteDuration()
                ? MobEffectInstance.INFINITE_DURATION
                : Math.max(existing.getDuration(), incoming.getDuration());
            // Amplifiers are zero-based, so adding them plus one adds the levels: Speed I (0) with
            // Speed II (1) gives 2, which is Speed III. The result is capped at 255.
            int amplifier = Math.min(255, existing.getAmplifier() + incoming.getAmplifier() + 1);
            merged.put(incoming.getEffect(), new MobEffectInstance(
                incoming.getEffect(),
                duration,
                amplifier,
                existing.isAmbient() && incoming.isAmbient(),
                existing.isVisible() || incoming.isVisible(),
                existing.showIcon() || incoming.showIcon()
            ));
        }
    }

    /**
     * Each existing instance of the effect type is removed first, so addEffect installs the merged
     * instance instead of combining it with the old one.
     */
    private static void applyFusedBeneficialEffects(
        ServerPlayer host,
        List<MobEffectInstance> effects
    ) {
        for (MobEffectInstance effect : effects) {
            host.removeEffect(effect.getEffect());
            host.addEffect(new MobEffectInstance(effect));
        }
    }

    /**
     * Harmful effects from both players, with a null player skipped, so the merge still works when
     * only one side resolves.
     */
    private static List<MobEffectInstance> mergeHarmfulEffects(
        ServerPlayer first,
        ServerPlayer second
    ) {
        Map<Holder<MobEffect>, MobEffectInstance> merged = new LinkedHashMap<>();
        mergePlayerHarmfulEffects(merged, first);
        mergePlayerHarmfulEffects(merged, second);
        return List.copyOf(merged.values());
    }

    private static void mergePlayerHarmfulEffects(
        Map<Holder<MobEffect>, MobEffectInstance> merged,
        ServerPlayer player
    ) {
        if (player == null) {
            return;
        }

        for (MobEffectInstance incoming : player.getActiveEffects()) {
            if (incoming.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) {
                continue;
            }

            MobEffectInstance existing = merged.get(incoming.getEffect());
            if (existing == null) {
                merged.put(incoming.getEffect(), new MobEffectInstance(incoming));
                continue;
            }

            int duration = existing.isInfiniteDuration() || incoming.isInfiniteDuration()
                ? MobEffectInstance.INFINITE_DURATION
                : Math.max(existing.getDuration(), incoming.getDuration());
            // Harmful levels do not add up: the stronger of the two amplifiers is kept, and
            // durations combine the same way as for beneficial effects.
            int amplifier = Math.max(existing.getAmplifier(), incoming.getAmplifier());
            merged.put(incoming.getEffect(), new MobEffectInstance(
                incoming.getEffect(),
                duration,
                amplifier,
                existing.isAmbient() && incoming.isAmbient(),
                existing.isVisible() || incoming.isVisible(),
                existing.showIcon() || incoming.showIcon()
            ));
        }
    }

    /**
     * Removes then re-adds each merged effect so the target ends up with exactly the merged level
     * and duration, even if it was weaker or stronger before.
     */
    private static void applyHarmfulEffects(
        ServerPlayer player,
        List<MobEffectInstance> effects
    ) {
        for (MobEffectInstance effect : effects) {
            player.removeEffect(effect.getEffect());
            player.addEffect(new MobEffectInstance(effect));
        }
    }

    /**
     * Removes every fused effect type from the host, then re-adds the host's own snapshot with its
     * duration shortened by the time since pairing.
     */
    private static void restoreHostBeneficialEffects(
        ServerPlayer host,
        FusionState state,
        long now
    ) {
        // Remove every fused effect type, then restore the host's own effects
        // with the time they would have left.
        for (Holder<MobEffect> effectType : state.fusedEffectTypes) {
            // This also strips effects the host gained during the fusion, if they share a fused
            // type.
            host.removeEffect(effectType);
        }

        // The effects were captured when the fusion started pending, one reveal delay before startedTick
        int elapsed = (int) Math.max(0L, now - (state.startedTick - FUSION_REVEAL_DELAY_TICKS));
        // Time since pairing; for example, ending 1220 ticks after pairing leaves a 2000-tick
        // effect with 780 ticks.
        for (MobEffectInstance original : state.originalHostBeneficialEffects) {
            int remaining = original.isInfiniteDuration()
                ? MobEffectInstance.INFINITE_DURATION
                : Math.max(0, original.getDuration() - elapsed);
            // Effects that would already have run out are skipped, so a 600-tick snapshot is not
            // restored after 1220 ticks.
            if (remaining == 0) {
                continue;
            }
            host.addEffect(new MobEffectInstance(
                original.getEffect(),
                remaining,
                original.getAmplifier(),
                original.isAmbient(),
                original.isVisible(),
                original.showIcon()
            ));
        }
    }

    /**
     * Builds one styled message from fixed text pieces, the two profile names and the fused name,
     * then sends it as a system message.
     */
    private static void sendFusionAnnouncement(
        ServerPlayer host,
        ServerPlayer attached,
        String fusedName
    ) {
        Component message = Component.empty()
            .append(Component.literal("双躯归一").withStyle(ChatFormatting.DARK_RED))
            .append(Component.literal("，").withStyle(ChatFormatting.GRAY))
            .append(Component.literal("两命熔铸").withStyle(ChatFormatting.GOLD))
            .append(Component.literal("。[").withStyle(ChatFormatting.GRAY))
            .append(Component.literal(host.getGameProfile().getName()).withStyle(ChatFormatting.AQUA))
            .append(Component.literal("]与[").withStyle(ChatFormatting.GRAY))
            .append(Component.literal(attached.getGameProfile().getName()).withStyle(ChatFormatting.LIGHT_PURPLE))
            .append(Component.literal("]的全部力量彻底坍缩交融，破碎重组成全新存在——[").withStyle(ChatFormatting.DARK_PURPLE))
            .append(Component.literal(fusedName).withStyle(ChatFormatting.GOLD))
            .append(Component.literal("]").withStyle(ChatFormatting.DARK_PURPLE));

        // Returns without sending if the host has no server; the message is built before this
        // check.
        MinecraftServer server = host.getServer();
        if (server == null) {
            return;
        }

        // Broadcast to every online player.
        for (ServerPlayer recipient : server.getPlayerList().getPlayers()) {
            recipient.sendSystemMessage(message);
        }
    }

    /**
     * Joins the first two characters of the host's name with the last four of the attached
     * player's: "Alexander" and "Stevenson" give "Alnson".
     */
    private static String createFusionName(ServerPlayer host, ServerPlayer attached) {
        return takeFirstCodePoints(host.getGameProfile().getName(), 2)
            + takeLastCodePoints(attached.getGameProfile().getName(), 4);
    }

    /**
     * After the reveal, both participants display the fused name in gold; pending fusions keep the
     * normal names.
     */
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Both ids are checked against the state, so only the two participants of that fusion are
        // renamed.
        UUID hostId = PLAYER_TO_HOST.get(player.getUUID());
        FusionState state = hostId == null ? null : FUSIONS.get(hostId);
        if (state != null
            && (state.hostId.equals(player.getUUID()) || state.attachedId.equals(player.getUUID()))
            && !PENDING_FUSION_HOSTS.contains(state.hostId)) {
            event.setDisplayname(Component.literal(state.fusedName).withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Works on code points so a character outside the BMP is never split; shorter strings are
     * returned whole, so "Bo" stays "Bo".
     */
    private static String takeFirstCodePoints(String value, int count) {
        int[] codePoints = value.codePoints().toArray();
        return new String(codePoints, 0, Math.min(count, codePoints.length));
    }

    private static String takeLastCodePoints(String value, int count) {
        int[] codePoints = value.codePoints().toArray();
        // The start is clamped at 0, so names shorter than the count are returned whole.
        int start = Math.max(0, codePoints.length - count);
        return new String(codePoints, start, codePoints.length - start);
    }

    /**
     * Red is checked in the off hand first, so a player holding both bonds counts as red.
     */
    private static BondColor equippedColor(ServerPlayer player) {
        if (player.getOffhandItem().is(ModItems.RED_BOND.get())) {
            return BondColor.RED;
        }
        if (player.getMainHandItem().is(ModItems.BLUE_BOND.get())) {
            return BondColor.BLUE;
        }
        return null;
    }

    /**
     * The hand is chosen by colour alone: off hand for red, main hand for blue; a null player or
     * colour gives EMPTY.
     */
    private static ItemStack equippedStack(ServerPlayer player, BondColor color) {
        if (player == null || color == null) {
            return ItemStack.EMPTY;
        }
        return color == BondColor.RED ? player.getOffhandItem() : player.getMainHandItem();
    }

    /**
     * Eight coloured flames in a rising spiral around the player, plus three loose flames at chest
     * height.
     */
    private static void sendChargeParticles(
        ServerLevel level,
        ServerPlayer player,
        BondColor color,
        long age
    ) {
        // The spiral turns 0.18 radians per tick of age.
        double rotation = age * 0.18D;
        for (int i = 0; i < 8; i++) {
            double angle = rotation + (Math.PI * 2.0D * i / 8.0D);
            // The radius grows from 1.25 by age/180 and stops at 1.60 from age 63 on; at age 30 it
            // is about 1.417.
            double radius = 1.25D + Math.min(0.35D, age / 180.0D);
            double x = player.getX() + Math.cos(angle) * radius;
            // Heights step by 0.16 from 0.45 to 1.57 above the feet, turning the ring into a
            // helix.
            double y = player.getY() + 0.45D + i * 0.16D;
            double z = player.getZ() + Math.sin(angle) * radius;

            level.sendParticles(
                color == BondColor.RED ? ModParticleTypes.RED_GLOW_FLAME.get() : ModParticleTypes.BLUE_GLOW_FLAME.get(),
                x,
                y,
                z,
                1,
                0.01D,
                0.02D,
                0.01D,
                0.02D
            );
        }

        // Count 3 with wide offsets gives a loose cloud around the body rather than exact points.
        level.sendParticles(
            color == BondColor.RED ? ModParticleTypes.RED_GLOW_FLAME.get() : ModParticleTypes.BLUE_GLOW_FLAME.get(),
            player.getX(),
            player.getY() + 1.0D,
            player.getZ(),
            3,
            0.85D,
            1.0D,
            0.85D,
            0.025D
        );
    }

    /**
     * Red and blue rings of 24 particles each, with an end-rod puff and a charge sound at the
     * center.
     */
    private static void sendFusionOutwardBurst(ServerLevel level, Vec3 center) {
        sendOutwardParticles(level, ModParticleTypes.RED_GLOW_FLAME.get(), center, 0.0D);
        // The blue ring is offset by π/24, half the 15° step, so blue particles sit between red
        // ones.
        sendOutwardParticles(
            level,
            ModParticleTypes.BLUE_GLOW_FLAME.get(),
            center,
            Math.PI / 24.0D
        );
        // Count 12 scatters the end rods randomly within the given spread.
        level.sendParticles(
            ParticleTypes.END_ROD,
            center.x,
            center.y,
            center.z,
            12,
            0.28D,
            0.40D,
            0.28D,
            0.08D
        );
        level.playSound(
            null,
            (int) center.x,
            (int) center.y,
            (int) center.z,
            SoundEvents.RESPAWN_ANCHOR_CHARGE,
            SoundSource.PLAYERS,
            1.2F,
            1.15F
        );
    }

    /**
     * Emit the Fusion Tornado particles from the fusion midpoint until the
     * emitter's lifetime or particle budget runs out.
     */
    private static void tickFusionTornadoEmitters(MinecraftServer server) {
        // The tornado effect supplies the lifetime, particle cap and emission rate for every
        // emitter.
        SnowstormParticleEffect effect = SnowstormParticleEffect.FUSION_TORNADO;
        Iterator<Map.Entry<UUID, FusionTornadoEmitter>> iterator =
            FUSION_TORNADOS.entrySet().iterator();
        while (iterator.hasNext()) {
            FusionTornadoEmitter emitter = iterator.next().getValue();
            ServerLevel level = server.getLevel(emitter.dimension);
            // Emitters are removed when their level is gone, their lifetime ends or the particle
            // cap is reached, whichever comes first.
            if (level == null
                || emitter.emitterAgeTicks >= effect.emitterTicks()
                || emitter.particlesSpawned >= effect.maxParticles()) {
                iterator.remove();
                continue;
            }

            // Fractional rates accumulate between ticks: at a rate of 2.5, the first tick sends 2
            // and keeps 0.5, and the next sends 3 and keeps 0.
            emitter.particleRemainder += effect.particlesPerTick();
            int available = effect.maxParticles() - emitter.particlesSpawned;
            // The count is also limited by the particles left under the cap, so the last tick
            // never goes over the maximum.
            int count = Math.min(available, (int) Math.floor(emitter.particleRemainder));
            if (count > 0) {
                emitter.particleRemainder -= count;
                // With a zero count the deltas reach the particle unchanged;
                // the y delta carries the emitter age in seconds.
                double emitterAge = emitter.emitterAgeTicks / 20.0D;
                for (int index = 0; index < count; index++) {
                    level.sendParticles(
                        ModParticleTypes.FUSION_TORNADO.get(),
                        emitter.center.x,
                        emitter.center.y,
                        emitter.center.z,
                        0,
                        0.0D,
                        emitterAge,
                        0.0D,
                        1.0D
                    );
                }
                emitter.particlesSpawned += count;
            }
            // The age advances even on ticks that send nothing, so the lifetime does not depend on
            // the rate.
            emitter.emitterAgeTicks++;
        }
    }

    /**
     * Fires 24 particles outward from the center in evenly spaced directions, starting at the
     * given phase.
     */
    private static void sendOutwardParticles(
        ServerLevel level,
        ParticleOptions particle,
        Vec3 center,
        double phaseOffset
    ) {
        for (int i = 0; i < 24; i++) {
            double angle = phaseOffset + (Math.PI * 2.0D * i / 24.0D);
            // Tilt cycles over seven values from -0.36 to 0.36 before normalizing, giving a
            // slightly thick ring.
            double vertical = ((i % 7) - 3.0D) * 0.12D;
            Vec3 direction = new Vec3(Math.cos(angle), vertical, Math.sin(angle)).normalize();
            // Speeds cycle over four values: 0.20, 0.235, 0.27 and 0.305.
            double speed = 0.20D + (i % 4) * 0.035D;
            Vec3 velocity = direction.scale(speed);
            level.sendParticles(
                particle,
                center.x,
                center.y,
                center.z,
                0,
                velocity.x,
                velocity.y,
                velocity.z,
                1.0D
            );
        }
    }

    /**
     * Draws red and blue rings that shrink toward a point one block above the center as the
     * pending window runs out.
     */
    private static void sendFusionTransitionConvergence(
        ServerLevel level,
        Vec3 center,
        long transitionAge
    ) {
        // Progress goes from 0 to 1 over the 20-tick window and is clamped, so age 10 gives 0.5.
        double progress = Math.min(1.0, Math.max(0.0, transitionAge / (double) FUSION_REVEAL_DELAY_TICKS));
        // The radius shrinks from 3.25 to 0.28; at progress 0.5 it is 3.25 - 2.97 × 0.5 = 1.765.
        double radius = 3.25D - (3.25D - 0.28D) * progress;
        Vec3 target = center.add(0.0D, 1.0D, 0.0D);
        // The phase turns 0.24 radians per tick of age, and the blue ring is half a turn ahead of
        // red.
        double phase = transitionAge * 0.24D;
        sendConvergingRing(
            level,
            ModParticleTypes.RED_GLOW_FLAME.get(),
            target,
            radius,
            phase,
            progress
        );
        sendConvergingRing(
            level,
            ModParticleTypes.BLUE_GLOW_FLAME.get(),
            target,
            radius,
            phase + Math.PI,
            progress
        );
    }

    /**
     * Three particles at 120° apart on the ring, each sent toward the target; a zero count makes
     * the client use the scaled direction as its velocity.
     */
    private static void sendConvergingRing(
        ServerLevel level,
        ParticleOptions particle,
        Vec3 target,
        double radius,
        double phase,
        double progress
    ) {
        for (int i = 0; i < 3; i++) {
            double angle = phase + (Math.PI * 2.0D * i / 3.0D);
            // Heights are spread as -0.42, 0 and +0.42, plus a small sine wobble that changes with
            // phase.
            Vec3 start = target.add(
                Math.cos(angle) * radius,
                (i - 1.0D) * 0.42D + Math.sin(phase * 0.7D + i) * 0.18D,
                Math.sin(angle) * radius
            );
            // The direction points from each start point toward the target, so the particles close
            // in.
            Vec3 direction = target.subtract(start).normalize();
            // Particles speed up as the window ends, from 0.18 at progress 0 to 0.32 at progress
            // 1.
            double speed = 0.18D + progress * 0.14D;
            Vec3 velocity = direction.scale(speed);
            level.sendParticles(
                particle,
                start.x,
                start.y,
                start.z,
                0,
                velocity.x,
                velocity.y,
                velocity.z,
                1.0D
            );
        }
    }

    /**
     * One red and one blue flame on opposite sides of the host, turning 0.16 radians per tick of
     * age, with blue set higher.
     */
    private static void sendFusionAura(ServerLevel level, ServerPlayer host, long age) {
        double angle = age * 0.16D;
        double radius = 0.55D;
        level.sendParticles(
            ModParticleTypes.RED_GLOW_FLAME.get(),
            host.getX() + Math.cos(angle) * radius,
            host.getY() + 0.85D,
            host.getZ() + Math.sin(angle) * radius,
            1,
            0.08D,
            0.18D,
            0.08D,
            0.01D
        );
        level.sendParticles(
            ModParticleTypes.BLUE_GLOW_FLAME.get(),
            host.getX() - Math.cos(angle) * radius,
            host.getY() + 1.15D,
            host.getZ() - Math.sin(angle) * radius,
            1,
            0.08D,
            0.18D,
            0.08D,
            0.01D
        );
    }

    /**
     * Snapshot taken when charging begins: the dimension for the validity check, the start tick
     * for age and pairing order, and the stack that was lit.
     */
    private record ChargeState(
        ResourceKey<Level> dimension,
        long startedTick,
        BondColor color,
        ItemStack stack
    ) {
    }

    /**
     * Everything needed to undo a fusion; startedTick is the reveal tick, and the attached-player
     * flags and game mode are the values captured before they were overwritten.
     */
    private record FusionState(
        UUID hostId,
        UUID attachedId,
        UUID redPlayerId,
        UUID bluePlayerId,
        long startedTick,
        String fusedName,
        Vec3 fusionCenter,
        ItemStack redBracelet,
        ItemStack blueBracelet,
        List<ItemStack> hostArmor,
        boolean hostWasInvisible,
        boolean attachedWasInvisible,
        boolean attachedWasInvulnerable,
        boolean attachedHadNoGravity,
        boolean attachedHadNoPhysics,
        GameType attachedGameMode,
        List<MobEffectInstance> originalHostBeneficialEffects,
        List<MobEffectInstance> fusedBeneficialEffects,
        Set<Holder<MobEffect>> fusedEffectTypes
    ) {
    }

    /**
     * Mutable counters for one fusion's tornado; the position and dimension stay fixed at the
     * pairing midpoint.
     */
    private static final class FusionTornadoEmitter {
        private final ResourceKey<Level> dimension;
        private final Vec3 center;
        /**
         * Ticks since the emitter started; it is also sent to clients as an age in seconds.
         */
        private int emitterAgeTicks;
        /**
         * Running total compared with the effect's particle cap.
         */
        private int particlesSpawned;
        /**
         * Fractional particles carried over to the next tick so that non-integer rates average
         * out.
         */
        private double particleRemainder;

        private FusionTornadoEmitter(ResourceKey<Level> dimension, Vec3 center) {
            this.dimension = dimension;
            this.center = center;
        }
    }

    /**
     * A pending separation effect; startedTick is the finish tick, and the effect scatters once
     * the hold time has passed.
     */
    private record SeparationParticleState(
        ResourceKey<Level> dimension,
        Vec3 center,
        long startedTick
    ) {
    }
}
