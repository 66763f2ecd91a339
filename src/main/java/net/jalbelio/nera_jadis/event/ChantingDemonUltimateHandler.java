/*
 * Runs a two-phase ultimate for the Chanting Demon blade, tracked per player UUID in a static map
 * that every handler here reads. An activation action puts a player in an empowered phase with
 * bonus melee damage. Sixty seconds later the server tick moves them into a berserk phase that
 * steers the player like a mob: it picks the nearest target, turns, dashes, dodges, paths,
 * teleports when stuck and attacks on timers, while the player's own input is cancelled. Ending
 * restores any snapshotted potion effects, stores a wall-clock cooldown in persistent data and
 * sends the phase to clients. Two UUID sets mark calls in progress, so the damage and attack
 * events can tell skill or automated hits from player input.
 */
package net.jalbelio.nera_jadis.event;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.jalbelio.nera_jadis.entity.ChantingDemonAttackEffectEntity;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonBerserkTargetPayload;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonUltimateStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;

public final class ChantingDemonUltimateHandler {
    /**
     * 60 × 20 = 1200 ticks, one minute at 20 ticks per second. The empowered phase lasts this long
     * before berserk begins.
     */
    private static final long EMPOWERED_TICKS = 60L * 20L;
    /**
     * 2 × 60 × 20 = 2400 ticks. Once a berserk phase reaches this age, the server tick calls
     * finish.
     */
    private static final long BERSERK_TICKS = 2L * 60L * 20L;
    private static final long COOLDOWN_TICKS = 50L * 20L;
    /**
     * The cooldown is stored as an absolute System.currentTimeMillis deadline, so the tick count
     * is converted at 50 ms per tick: 1000 ticks × 50 = 50,000 ms.
     */
    private static final long COOLDOWN_MILLIS = COOLDOWN_TICKS * 50L;
    /**
     * Both keys live in the player's persistent data, so they outlast the in-memory map. The
     * cooldown key holds an epoch-millisecond deadline, and the active key marks an ultimate that
     * has not yet been turned into a cooldown.
     */
    private static final String COOLDOWN_DATA_KEY = "nera_jadis_chanting_demon_ultimate_cooldown_until";
    private static final String ACTIVE_DATA_KEY = "nera_jadis_chanting_demon_ultimate_active";
    /**
     * Used with a one-tick allowance, so a cancel hold must last at least 19 ticks between its
     * begin action and its finish action.
     */
    private static final long CANCEL_CHARGE_TICKS = 20L;
    /**
     * Radius in blocks, both for keeping the current berserk target and for searching for a new
     * one.
     */
    private static final double TARGET_RANGE = 50.0;
    /**
     * Dash covers DASH_DISTANCE over DASH_TICKS, giving 10 / 8 = 1.25 blocks of horizontal
     * velocity per tick.
     */
    private static final double DASH_DISTANCE = 10.0;
    private static final int DASH_TICKS = 8;
    private static final long DASH_COOLDOWN_TICKS = 100L;
    private static final long DODGE_COOLDOWN_TICKS = 40L;
    private static final long NAVIGATION_TELEPORT_TICKS = 100L;
    private static final double WALK_SPEED = 0.4D;
    private static final double DODGE_DISTANCE = 2.0D;
    private static final double DODGE_TRIGGER_RANGE = 4.25D;
    /**
     * 3.6 squared. It is compared against squared distances, so the melee, dash and stuck checks
     * need no square root.
     */
    private static final double ATTACK_RANGE_SQR = 12.96D;
    private static final int DODGE_TICKS = 4;
    private static final int AUTO_ATTACK_INTERVAL = 10;
    private static final int AUTO_SKILL_INTERVAL = 10;
    private static final double AUTO_SKILL_RANGE = 15.0D;
    private static final int PATH_RECALCULATION_TICKS = 20;
    /**
     * Maximum degrees per tick that faceTarget moves yaw (body) and pitch (head) toward the
     * target.
     */
    private static final float BODY_TURN_SPEED = 7.5F;
    private static final float HEAD_TURN_SPEED = 5.0F;
    /**
     * Players with a running ultimate, keyed by UUID. It is mutated from the tick loop and from
     * the event handlers, all of which run on the server thread.
     */
    private static final Map<UUID, UltimateState> ACTIVE = new HashMap<>();
    /**
     * Casters inside hurtWithSkillDamage. While a UUID is present, onIncomingDamage adds no melee
     * bonus.
     */
    private static final Set<UUID> SKILL_DAMAGE = new HashSet<>();
    /**
     * Players whose berserk auto-attack is in progress. While a UUID is present, onAttackEntity
     * lets the attack event through.
     */
    private static final Set<UUID> AUTOMATED_ATTACKS = new HashSet<>();

    private ChantingDemonUltimateHandler() {
    }

    /**
     * Client actions: 2 activates, 3 starts a cancel hold, 4 releases it and 5 aborts it. Any
     * other code does nothing.
     */
    public static void handleAction(final ServerPlayer player, final int action) {
        switch (action) {
            case 2 -> activate(player);
            case 3 -> beginCancelCharge(player);
            case 4 -> finishCancelCharge(player);
            case 5 -> abortCancelCharge(player);
            default -> { }
        }
    }

    /**
     * Drives every active ultimate once per server tick. Entries are ended on death, spectator
     * mode, a change of dimension or losing skill use in berserk. Empowered entries move into
     * berserk when their time is up, and berserk entries run their AI until their own time runs
     * out.
     */
    public static void onServerTick(final ServerTickEvent.Post event) {
        var server = event.getServer();
        long now = server.getTickCount();

        // An explicit iterator lets finish remove the current entry through it, which avoids a
        // ConcurrentModificationException from changing the map mid-loop.
        var iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var player = server.getPlayerList().getPlayer(entry.getKey());
            var state = entry.getValue();
            // An offline player only loses the map entry here; no cooldown is written and no
            // effect is restored on this path.
            if (player == null) {
                iterator.remove();
                continue;
            }
            // The slot lock runs before the end checks, so the hotbar slot stays forced even on
            // the tick the phase ends.
            if (state.phase == Phase.BERSERK) lockHeldBlade(player, state);
            // The dimension is fixed at activation. Any dimension change ends the ultimate instead
            // of carrying the state across.
            if (!player.isAlive() || player.isSpectator()
                    || !player.serverLevel().dimension().equals(state.dimension)
                    || (state.phase == Phase.BERSERK && !ChantingDemonSkillHandler.canUseSkill(player))) {
                finish(player, iterator, now);
                continue;
            }

            long phaseAge = now - state.phaseStartedTick;
            if (state.phase == Phase.EMPOWERED) {
                // Once the age reaches 1200 the phase switches, and because of the continue the
                // berserk AI first runs on the next tick. Otherwise the aura is sent when now is a
                // multiple of 4, so once every four ticks.
                if (phaseAge >= EMPOWERED_TICKS) enterBerserk(player, state, now);
                else if ((now & 3L) == 0L) sendEmpoweredAura(player.serverLevel(), player);
                continue;
            }

            // Berserk age is measured from enterBerserk's phaseStartedTick, not from activation,
            // so the whole ultimate can run 1200 + 2400 ticks.
            if (phaseAge >= BERSERK_TICKS) {
                finish(player, iterator, now);
                continue;
            }

            tickBerserk(player, state, now);
        }
    }

    /**
     * Adds the ultimate's melee bonus to hits dealt by a player holding the blade. It returns
     * early for other sources, indirect hits, skill damage and players with no active ultimate.
     */
    public static void onIncomingDamage(final LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // The direct entity must be the player, so projectiles and other indirect damage credited
        // to the player get no bonus.
        if (event.getSource().getDirectEntity() != player) return;
        // hurtWithSkillDamage uses a playerAttack source whose direct entity is the caster, so
        // only this flag keeps skill hits from also getting the melee bonus.
        if (SKILL_DAMAGE.contains(player.getUUID())) return;
        if (!player.getMainHandItem().is(ModItems.CHANTING_DEMON_BLADE.get())) return;

        // A 7-damage hit becomes 17 while empowered or 37 while berserk. A zero bonus means no
        // active ultimate, so nothing changes.
        float bonus = meleeDamageBonus(player);
        if (bonus <= 0.0F) return;
        event.setAmount(event.getAmount() + bonus);

        if (isBerserk(player)) {
            var target = event.getEntity();
            var level = player.serverLevel();
            // The particles appear at 55% of the target's height, roughly its torso.
            level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 12, 0.30D, 0.35D, 0.30D, 0.08D);
            level.sendParticles(ModParticleTypes.RED_GLOW_FLAME.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 8, 0.25D, 0.30D, 0.25D, 0.055D);
        }
    }

    /**
     * Kills by a berserk player, excluding self-kills, restore 6 hunger points through
     * FoodData.eat with a zero saturation modifier.
     */
    public static void onLivingDeath(final LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || event.getEntity() == player) return;
        if (!isBerserk(player)) return;
        FoodData food = player.getFoodData();
        food.eat(6, 0.0F);
    }

    /**
     * Cancels the berserk player's own attacks. tickBerserk puts the UUID into AUTOMATED_ATTACKS
     * around its player.attack call, so that attack is not cancelled here.
     */
    public static void onAttackEntity(final AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isBerserk(player)
                && !AUTOMATED_ATTACKS.contains(player.getUUID())) {
            event.setCanceled(true);
        }
    }

    /**
     * This handler and the next five cancel block hits, item use, block and entity interactions
     * and block breaking for a berserk player, so only the automated behaviour acts.
     */
    public static void onLeftClickBlock(final PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isBerserk(player)) event.setCanceled(true);
    }

    public static void onRightClickItem(final PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isBerserk(player)) event.setCanceled(true);
    }

    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isBerserk(player)) event.setCanceled(true);
    }

    public static void onEntityInteract(final PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isBerserk(player)) event.setCanceled(true);
    }

    public static void onEntityInteractSpecific(final PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player && isBerserk(player)) event.setCanceled(true);
    }

    public static void onBlockBreak(final BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isBerserk(player)) event.setCanceled(true);
    }

    /**
     * While empowered, only the blade and scabbard are kept from being dropped. While berserk,
     * every toss is refused.
     */
    public static void onItemToss(final ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !isActive(player)) return;
        ItemStack stack = event.getEntity().getItem();
        if (!isBerserk(player) && !isProtectedUltimateItem(stack)) return;

        // The copy is taken before the event is cancelled and goes back into the inventory. The
        // container resync then shows the item returned on the client.
        ItemStack returnedStack = stack.copy();
        event.setCanceled(true);
        if (!returnedStack.isEmpty()) {
            player.getInventory().add(returnedStack);
            player.containerMenu.sendAllDataToRemote();
        }
    }

    /**
     * Hand swapping is blocked in both phases, so the blade cannot leave the main hand through a
     * swap.
     */
    public static void onSwapHands(final LivingSwapItemsEvent.Hands event) {
        if (event.getEntity() instanceof ServerPlayer player && isActive(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Ending by logout still starts the cooldown when there was a state. The effect restore and
     * skill cancel run even when there was none.
     */
    public static void onPlayerLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UltimateState state = ACTIVE.remove(player.getUUID());
            if (state != null) setUltimateCooldown(player);
            // restoreBerserkEffects returns at once for a null or non-berserk state, so it is
            // called unconditionally.
            restoreBerserkEffects(player, state);
            ChantingDemonSkillHandler.cancelActive(player);
        }
    }

    /**
     * The map entry cannot exist at login, so a flag still set means the ultimate was saved as
     * active without being ended. It is cleared and converted into a full cooldown.
     */
    public static void onPlayerLoggedIn(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getPersistentData().getBoolean(ACTIVE_DATA_KEY)) return;

        player.getPersistentData().remove(ACTIVE_DATA_KEY);
        setUltimateCooldown(player);
    }

    /**
     * Sends the current phase to a player who starts seeing another player. If the seen player has
     * no state of their own, a fusion partner's state is used, and the payload names the partner.
     */
    public static void onStartTracking(final PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer observer)
                || !(event.getTarget() instanceof ServerPlayer target)) return;
        ServerPlayer phaseOwner = target;
        UltimateState state = ACTIVE.get(target.getUUID());
        if (state == null) {
            ServerPlayer partner = FateBondSkillHandler.getFusionPartner(target);
            if (partner != null) {
                UltimateState fusionState = ACTIVE.get(partner.getUUID());
                if (fusionState != null) {
                    phaseOwner = partner;
                    state = fusionState;
                }
            }
        }
        if (state == null) return;
        long now = phaseOwner.getServer().getTickCount();
        // The remaining time is clamped at zero. For example, an empowered phase started at tick
        // 1000 and observed at tick 1300 sends 1000 + 1200 - 1300 = 900 ticks.
        int remaining = (int) Math.max(0L, state.phaseStartedTick + phaseDuration(state.phase) - now);
        sendPhase(observer, phaseOwner, state.phase, remaining);
    }

    /**
     * Cooldown, effect restore and the NONE sync run for each online holder, but the entries stay
     * in the map, which is why ACTIVE.get still finds the state. onServerStopped clears the map
     * afterwards.
     */
    public static void onServerStopping(final ServerStoppingEvent event) {
        for (UUID uuid : List.copyOf(ACTIVE.keySet())) {
            var player = event.getServer().getPlayerList().getPlayer(uuid);
            if (player != null) {
                setUltimateCooldown(player);
                restoreBerserkEffects(player, ACTIVE.get(uuid));
                syncPhase(player, Phase.NONE);
                ChantingDemonSkillHandler.cancelActive(player);
            }
        }
    }

    /**
     * Clears all static state, so nothing carries over into a later server start in the same
     * process.
     */
    public static void onServerStopped(final ServerStoppedEvent event) {
        ACTIVE.clear();
        SKILL_DAMAGE.clear();
        AUTOMATED_ATTACKS.clear();
    }

    public static void clearCooldown(final ServerPlayer player) {
        player.getPersistentData().remove(COOLDOWN_DATA_KEY);
    }

    /**
     * Rounds the milliseconds up to whole ticks: 120 ms gives (120 + 49) / 50 = 3 ticks. A missing
     * key reads as 0, which gives a negative remainder and so 0.
     */
    static int cooldownRemainingTicks(final ServerPlayer player) {
        long remainingMillis = player.getPersistentData().getLong(COOLDOWN_DATA_KEY) - System.currentTimeMillis();
        return (int) Math.max(0L, (remainingMillis + 49L) / 50L);
    }

    static int cooldownTotalTicks() { return (int) COOLDOWN_TICKS; }

    /**
     * Flat skill damage bonus by phase: 0 with no ultimate, 20 when empowered and 50 when berserk.
     */
    public static float skillDamageBonus(final ServerPlayer player) {
        UltimateState state = ACTIVE.get(player.getUUID());
        if (state == null) return 0.0F;
        return state.phase == Phase.BERSERK ? 50.0F : 20.0F;
    }

    /**
     * Scales skill cooldowns: 1.0 with no ultimate, 0.70 when empowered and 0.50 when berserk.
     */
    public static double skillCooldownMultiplier(final ServerPlayer player) {
        UltimateState state = ACTIVE.get(player.getUUID());
        if (state == null) return 1.0D;
        return state.phase == Phase.BERSERK ? 0.50D : 0.70D;
    }

    public static boolean isBerserk(final ServerPlayer player) {
        var state = ACTIVE.get(player.getUUID());
        return state != null && state.phase == Phase.BERSERK;
    }

    public static boolean isActive(final ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Passes no iterator, so finish removes the entry from the map directly.
     */
    public static void cancelForFusion(final ServerPlayer player) {
        if (player == null || !isActive(player)) return;
        long now = player.getServer().getTickCount();
        finish(player, null, now);
    }

    public static boolean isProtectedUltimateItem(final ItemStack stack) {
        return stack.is(ModItems.CHANTING_DEMON_BLADE.get())
                || stack.is(ModItems.CHANTING_DEMON_SCABBARD.get());
    }

    /**
     * Deals skill damage as a player attack while the caster is marked in SKILL_DAMAGE. The
     * finally block removes the mark even if hurt throws, so a failed call cannot leave the melee
     * bonus switched off.
     */
    public static boolean hurtWithSkillDamage(final LivingEntity target, final ServerPlayer caster, final float amount) {
        UUID casterId = caster.getUUID();
        SKILL_DAMAGE.add(casterId);
        try {
            return target.hurt(caster.serverLevel().damageSources().playerAttack(caster), amount);
        } finally {
            SKILL_DAMAGE.remove(casterId);
        }
    }

    /**
     * The melee bonus added in onIncomingDamage: 10 when empowered and 30 when berserk.
     */
    private static float meleeDamageBonus(final ServerPlayer player) {
        UltimateState state = ACTIVE.get(player.getUUID());
        if (state == null) return 0.0F;
        return state.phase == Phase.BERSERK ? 30.0F : 10.0F;
    }

    /**
     * Starts the empowered phase. Nothing happens if the player cannot use skills or already has
     * an entry.
     */
    private static void activate(final ServerPlayer player) {
        if (!ChantingDemonSkillHandler.canUseSkill(player) || ACTIVE.containsKey(player.getUUID())) return;

        long now = player.getServer().getTickCount();
        long currentTime = System.currentTimeMillis();
        long cooldownUntil = player.getPersistentData().getLong(COOLDOWN_DATA_KEY);
        if (cooldownUntil > currentTime) {
            // Rounds up to whole seconds for the message: 1500 ms left gives (1500 + 999) / 1000 =
            // 2.
            long seconds = (cooldownUntil - currentTime + 999L) / 1000L;
            player.displayClientMessage(Component.translatable("message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.demonic_armor"), seconds), true);
            return;
        }
        // By this point any stored deadline has passed, so the key is dropped.
        player.getPersistentData().remove(COOLDOWN_DATA_KEY);
        // The current yaw and pitch seed the steered rotation. The selected hotbar slot becomes
        // the slot that is locked during berserk.
        ACTIVE.put(player.getUUID(), new UltimateState(player.serverLevel().dimension(), Phase.EMPOWERED, now,
                player.getYRot(), player.getXRot(), player.getInventory().selected));
        // Marks the ultimate as live in persistent data. setUltimateCooldown removes the mark, and
        // onPlayerLoggedIn turns a leftover mark into a cooldown.
        player.getPersistentData().putBoolean(ACTIVE_DATA_KEY, true);
        syncPhase(player, Phase.EMPOWERED);
        burst(player.serverLevel(), player, false);
    }

    /**
     * Only an empowered ultimate can be cancelled. It records the tick the hold began.
     */
    private static void beginCancelCharge(final ServerPlayer player) {
        UltimateState state = ACTIVE.get(player.getUUID());
        if (state != null && state.phase == Phase.EMPOWERED) {
            state.cancelChargeStartedTick = player.getServer().getTickCount();
        }
    }

    private static void finishCancelCharge(final ServerPlayer player) {
        UltimateState state = ACTIVE.get(player.getUUID());
        // Long.MIN_VALUE means no hold is in progress. Returning on it also avoids subtracting
        // from that sentinel.
        if (state == null || state.phase != Phase.EMPOWERED
                || state.cancelChargeStartedTick == Long.MIN_VALUE) return;

        long now = player.getServer().getTickCount();
        // A hold begun at tick 100 ends the ultimate on a release at tick 119 or later; releasing
        // at 118 does nothing.
        if (now - state.cancelChargeStartedTick >= CANCEL_CHARGE_TICKS - 1L) {
            finish(player, null, now);
        }
    }

    /**
     * Clears the hold in any phase, so a later release cannot end the ultimate.
     */
    private static void abortCancelCharge(final ServerPlayer player) {
        UltimateState state = ACTIVE.get(player.getUUID());
        if (state != null) {
            state.cancelChargeStartedTick = Long.MIN_VALUE;
        }
    }

    /**
     * Switches the state to berserk and sets every action timer to now, so attack, skill, dash and
     * dodge are all ready on the first berserk tick.
     */
    private static void enterBerserk(final ServerPlayer player, final UltimateState state, final long now) {
        state.phase = Phase.BERSERK;
        state.phaseStartedTick = now;
        state.cancelChargeStartedTick = Long.MIN_VALUE;
        state.nextAttackTick = now;
        state.nextSkillTick = now;
        state.nextDashTick = now;
        state.nextDodgeTick = now;
        lockHeldBlade(player, state);
        // Speed and regeneration are snapshotted before maintainBerserkEffects can overwrite them.
        // restoreBerserkEffects later puts these copies back, with the durations they had at this
        // moment.
        state.previousSpeed = copyEffect(player.getEffect(MobEffects.MOVEMENT_SPEED));
        state.previousRegeneration = copyEffect(player.getEffect(MobEffects.REGENERATION));
        maintainBerserkEffects(player);
        syncPhase(player, Phase.BERSERK);
        burst(player.serverLevel(), player, true);
    }

    /**
     * One tick of berserk AI. It keeps the effects, freezes under binding, and with no target it
     * drifts and holds the rotation. Otherwise it faces the target, then in order tries a running
     * dodge, a new dodge, a stuck teleport, and then movement or melee, before the skill timer.
     */
    private static void tickBerserk(final ServerPlayer player, final UltimateState state, final long now) {
        maintainBerserkEffects(player);
        if ((now & 1L) == 0L) sendBerserkAura(player.serverLevel(), player);
        // While binding is active the player is held still and every other step is skipped.
        // hurtMarked makes the server push the changed velocity to the client.
        if (ChantingDemonBindingHandler.isActive(player)) {
            player.setDeltaMovement(Vec3.ZERO);
            player.setSprinting(false);
            player.hurtMarked = true;
            return;
        }

        var target = resolveTarget(player, state);
        syncBerserkTarget(player, state, target);
        // With no target, the stuck tracker is reset. A running dash finishes, and otherwise
        // horizontal speed is scaled by 0.45 each tick, so it falls to about 4% after four ticks.
        if (target == null) {
            resetStuckTeleportTracker(state);
            if (state.dashTicksRemaining > 0) {
                tickDash(player, state);
            } else {
                Vec3 motion = player.getDeltaMovement();
                player.setDeltaMovement(motion.x * 0.45D, motion.y, motion.z * 0.45D);
            }
            // Holds the last steered rotation so the player's own mouse movement is overwritten
            // while idle.
            lockRotation(player, state.controlledYaw, state.controlledPitch);
            player.hurtMarked = true;
            return;
        }

        // Turning runs before every move, so dash and facing checks use the rotation updated this
        // tick.
        faceTarget(player, target, state);
        if (state.dodgeTicksRemaining > 0) {
            tickDodge(player, state);
            return;
        }

        // A dodge begins only when its 40-tick cooldown has passed, and it overrides any dash in
        // progress.
        var threat = findImminentThreat(player);
        if (threat != null && now >= state.nextDodgeTick) {
            beginDodge(player, state, threat, now);
            return;
        }

        double distanceSqr = player.distanceToSqr(target);
        // Teleporting ends this tick, so no walking or attack happens from the old position.
        if (shouldTeleportForStuck(player, target, state, now, distanceSqr)) {
            teleportToTarget(player, target, state);
            return;
        }
        // Navigation mode disables starting a new dash, but a dash already running still
        // completes.
        boolean useNavigationPath = shouldUseNavigationPath(player, target, state, now, distanceSqr);
        boolean canUseCombatAbilities = !useNavigationPath;
        // In order: continue a dash, start one when facing an out-of-range target with the dash
        // ready, walk toward the target or a path point, or stand and attack when within 3.6
        // blocks.
        if (state.dashTicksRemaining > 0) {
            tickDash(player, state);
        } else if (canUseCombatAbilities && isFacingTarget(player, target)
                && distanceSqr > ATTACK_RANGE_SQR && now >= state.nextDashTick) {
            beginDash(player, state, now);
        } else if (distanceSqr > ATTACK_RANGE_SQR) {
            walkToward(player, useNavigationPath ? pursuitPoint(player, target, state, now) : target.position());
        } else {
            // In melee range, horizontal speed is cut to a quarter each tick so the player settles
            // next to the target.
            Vec3 motion = player.getDeltaMovement();
            player.setDeltaMovement(motion.x * 0.25D, motion.y, motion.z * 0.25D);
            player.hurtMarked = true;
            if (now >= state.nextAttackTick) {
                // The UUID is added before player.attack and removed in finally, so onAttackEntity
                // lets only this attack through and never a later manual one.
                AUTOMATED_ATTACKS.add(player.getUUID());
                try {
                    player.resetAttackStrengthTicker();
                    player.swing(InteractionHand.MAIN_HAND, true);
                    spawnBerserkAttackEffect(player, target);
                    player.attack(target);
                } finally {
                    AUTOMATED_ATTACKS.remove(player.getUUID());
                }
                // Auto attacks repeat at most every 10 ticks, or twice a second.
                state.nextAttackTick = now + AUTO_ATTACK_INTERVAL;
            }
        }

        // Within 15 blocks (225 squared) the skill timer fires. If binding starts, the next try is
        // 20 ticks away; otherwise the other skill is tried and the next try is 10 ticks away.
        // This step also runs while walking or dashing.
        if (distanceSqr <= AUTO_SKILL_RANGE * AUTO_SKILL_RANGE && now >= state.nextSkillTick) {
            boolean bindingStarted = ChantingDemonBindingHandler.activateForBerserk(player);
            if (bindingStarted) {
                state.nextSkillTick = now + 20L;
            } else {
                ChantingDemonSkillHandler.activateForBerserk(player);
                if (ChantingDemonSkillHandler.releaseSlashForBerserk(player)) {
                    player.swing(InteractionHand.MAIN_HAND, true);
                }
                state.nextSkillTick = now + AUTO_SKILL_INTERVAL;
            }
        }
    }

    /**
     * Places the slash effect 1.3 blocks in front of the player toward the target, at a height of
     * 1.15. The direction falls back to the look vector, then to +Z, when the horizontal offset is
     * near zero.
     */
    private static void spawnBerserkAttackEffect(final ServerPlayer player, final LivingEntity target) {
        Vec3 direction = new Vec3(target.getX() - player.getX(), 0.0D, target.getZ() - player.getZ());
        if (direction.lengthSqr() < 1.0E-6D) {
            Vec3 look = player.getLookAngle();
            direction = new Vec3(look.x, 0.0D, look.z);
        }
        if (direction.lengthSqr() < 1.0E-6D) direction = new Vec3(0.0D, 0.0D, 1.0D);
        direction = direction.normalize();

        // The yaw comes from atan2(x, z), so a direction of +Z gives 0 degrees and +X gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
        // The sign of the effect's X rotation follows the main arm, so the slash is mirrored for
        // left-handed players.
        float swingXRot = player.getMainArm() == HumanoidArm.RIGHT ? -35.0F : 35.0F;
        Vec3 effectPosition = player.position()
                .add(0.0D, 1.15D, 0.0D)
                .add(direction.scale(1.30D));
        var effect = new ChantingDemonAttackEffectEntity(player.serverLevel());
        effect.moveTo(effectPosition.x, effectPosition.y, effectPosition.z, yaw, 0.0F);
        effect.setEffectRotation(yaw, swingXRot);
        player.serverLevel().addFreshEntity(effect);
    }

    /**
     * Keeps the stored target while it is valid and within 50 blocks. Otherwise it picks the
     * nearest valid living entity and stores its UUID, or null when there is none.
     */
    private static LivingEntity resolveTarget(final ServerPlayer player, final UltimateState state) {
        if (state.targetId != null
                && player.serverLevel().getEntity(state.targetId) instanceof LivingEntity living
                && validTarget(player, living) && player.distanceToSqr(living) <= TARGET_RANGE * TARGET_RANGE) {
            return living;
        }

        // The inflated box is a cube, and the distance filter trims it to a 50-block sphere.
        var box = player.getBoundingBox().inflate(TARGET_RANGE);
        var living = player.serverLevel().getEntitiesOfClass(LivingEntity.class, box,
                        candidate -> validTarget(player, candidate)
                                && player.distanceToSqr(candidate) <= TARGET_RANGE * TARGET_RANGE).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        state.targetId = living == null ? null : living.getUUID();
        return living;
    }

    /**
     * Excludes the player, dead, spectating, unattackable and invulnerable entities, and players
     * in creative mode.
     */
    private static boolean validTarget(final ServerPlayer player, final LivingEntity candidate) {
        return candidate != player
                && candidate.isAlive()
                && !candidate.isSpectator()
                && candidate.isAttackable()
                && !candidate.isInvulnerable()
                && (!(candidate instanceof ServerPlayer otherPlayer)
                || otherPlayer.gameMode.getGameModeForPlayer() != GameType.CREATIVE);
    }

    /**
     * A dot product of at least 0.94 on the horizontal plane means within about 20 degrees. A
     * near-vertical look or a target straight overhead counts as not facing.
     */
    private static boolean isFacingTarget(final ServerPlayer player, final LivingEntity target) {
        var look = player.getLookAngle();
        var horizontalLook = new Vec3(look.x, 0.0D, look.z);
        var toTarget = new Vec3(target.getX() - player.getX(), 0.0D, target.getZ() - player.getZ());
        return horizontalLook.lengthSqr() > 1.0E-6D
                && toTarget.lengthSqr() > 1.0E-6D
                && horizontalLook.normalize().dot(toTarget.normalize()) >= 0.94D;
    }

    private static void faceTarget(final ServerPlayer player, final LivingEntity target, final UltimateState state) {
        var delta = target.getEyePosition().subtract(player.getEyePosition());
        var horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // Subtracting 90 converts the atan2 angle to Minecraft yaw, where 0 faces +Z. Pitch is
        // negated because negative pitch looks up.
        float targetYaw = (float) (Mth.atan2(delta.z, delta.x) * 180.0D / Math.PI) - 90.0F;
        float targetPitch = (float) -(Mth.atan2(delta.y, horizontal) * 180.0D / Math.PI);

        // The turn is capped per tick: a yaw of 0 aiming at 90 becomes 7.5 after one tick and
        // takes 12 ticks to arrive. Pitch moves at most 5 degrees per tick.
        state.controlledYaw = Mth.approachDegrees(state.controlledYaw, targetYaw, BODY_TURN_SPEED);
        state.controlledPitch = Mth.approachDegrees(state.controlledPitch, targetPitch, HEAD_TURN_SPEED);
        lockRotation(player, state.controlledYaw, state.controlledPitch);
    }

    /**
     * Sets view, head and body yaw together, so the body does not lag behind the head.
     */
    private static void lockRotation(final ServerPlayer player, final float yaw, final float pitch) {
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.setYHeadRot(yaw);
        player.setYBodyRot(yaw);
    }

    /**
     * Dashes along the current horizontal look. Nothing happens when that look is near vertical.
     * The dash cooldown of 100 ticks starts now, and the first step runs at once.
     */
    private static void beginDash(final ServerPlayer player, final UltimateState state, final long now) {
        var look = player.getLookAngle();
        var horizontal = new Vec3(look.x, 0.0D, look.z);
        if (horizontal.lengthSqr() < 1.0E-6D) return;

        state.dashDirection = horizontal.normalize();
        state.dashTicksRemaining = DASH_TICKS;
        state.nextDashTick = now + DASH_COOLDOWN_TICKS;
        playDashExplosion(player.serverLevel(), player);
        tickDash(player, state);
    }

    private static void tickDash(final ServerPlayer player, final UltimateState state) {
        double speed = DASH_DISTANCE / DASH_TICKS;
        // Only the first step, while the counter still equals DASH_TICKS, adds a 0.62 upward hop.
        // Later steps keep the current vertical speed so gravity acts.
        double vertical = state.dashTicksRemaining == DASH_TICKS ? 0.62D : player.getDeltaMovement().y;
        player.setDeltaMovement(state.dashDirection.x * speed, vertical,
                state.dashDirection.z * speed);
        player.setSprinting(true);
        player.hurtMarked = true;
        state.dashTicksRemaining--;

        var level = player.serverLevel();
        var trail = player.position().subtract(state.dashDirection.scale(0.65D)).add(0.0D, 0.65D, 0.0D);
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), trail.x, trail.y, trail.z,
                3, 0.15D, 0.22D, 0.15D, 0.035D);
    }


    /**
     * Returns the nearest living entity within 4.25 blocks that counts as threatening, or null.
     */
    private static LivingEntity findImminentThreat(final ServerPlayer player) {
        double radiusSqr = DODGE_TRIGGER_RANGE * DODGE_TRIGGER_RANGE;
        return player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(DODGE_TRIGGER_RANGE),
                        entity -> entity != player && entity.isAlive() && player.distanceToSqr(entity) <= radiusSqr
                                && isThreateningPlayer(player, entity)).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }

    /**
     * A threat has either swung within the last 4 ticks or is a mob targeting this player. It must
     * also see the player and face it within a 0.55 dot product, about 57 degrees.
     */
    private static boolean isThreateningPlayer(final ServerPlayer player, final LivingEntity entity) {
        boolean monsterAttack = entity.swinging && entity.swingTime <= 4;
        if (entity instanceof Mob mob && mob.getTarget() == player) monsterAttack = true;
        if (!monsterAttack || !entity.hasLineOfSight(player)) return false;

        var look = new Vec3(entity.getLookAngle().x, 0.0D, entity.getLookAngle().z);
        var toPlayer = new Vec3(player.getX() - entity.getX(), 0.0D, player.getZ() - entity.getZ());
        return look.lengthSqr() > 1.0E-6D && toPlayer.lengthSqr() > 1.0E-6D
                && look.normalize().dot(toPlayer.normalize()) >= 0.55D;
    }

    /**
     * Starts a 4-tick sidestep away from the threat and cancels any dash. The next dodge is
     * allowed 40 ticks later.
     */
    private static void beginDodge(final ServerPlayer player, final UltimateState state,
            final LivingEntity threat, final long now) {
        var away = new Vec3(player.getX() - threat.getX(), 0.0D, player.getZ() - threat.getZ());
        // When the threat stands at the same spot, the player steps back opposite its own look
        // instead.
        if (away.lengthSqr() < 1.0E-6D) {
            var look = player.getLookAngle();
            away = new Vec3(-look.x, 0.0D, -look.z);
        }
        state.dodgeDirection = away.normalize();
        state.dodgeTicksRemaining = DODGE_TICKS;
        state.nextDodgeTick = now + DODGE_COOLDOWN_TICKS;
        state.dashTicksRemaining = 0;

        var level = player.serverLevel();
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.75D,
                player.getZ(), 10, 0.25D, 0.45D, 0.25D, 0.04D);
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), player.getX(),
                player.getY() + 0.90D, player.getZ(), 14, 0.30D, 0.55D, 0.30D, 0.065D);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.65F, 1.35F);
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.PLAYERS, 0.52F, 1.50F);
        tickDodge(player, state);
    }

    /**
     * Moves 2 / 4 = 0.5 blocks per tick along the dodge direction, keeping vertical speed, for 2
     * blocks in total.
     */
    private static void tickDodge(final ServerPlayer player, final UltimateState state) {
        double speed = DODGE_DISTANCE / DODGE_TICKS;
        player.setDeltaMovement(state.dodgeDirection.x * speed, player.getDeltaMovement().y,
                state.dodgeDirection.z * speed);
        player.setSprinting(false);
        player.hurtMarked = true;
        state.dodgeTicksRemaining--;

        var trail = player.position().subtract(state.dodgeDirection.scale(0.35D)).add(0.0D, 0.85D, 0.0D);
        player.serverLevel().sendParticles(ModParticleTypes.PURPLE_GLOW.get(), trail.x, trail.y, trail.z,
                3, 0.12D, 0.28D, 0.12D, 0.025D);
    }

    /**
     * Sets horizontal velocity to 0.4 blocks per tick toward the point. It does nothing when the
     * point is within 0.001 blocks horizontally.
     */
    private static void walkToward(final ServerPlayer player, final Vec3 target) {
        var horizontal = new Vec3(target.x - player.getX(), 0.0D, target.z - player.getZ());
        if (horizontal.lengthSqr() < 1.0E-6D) return;
        var direction = horizontal.normalize();
        double vertical = player.getDeltaMovement().y;

        // 0.42 is the vanilla jump velocity, so running into a wall while on the ground hops up a
        // block.
        if (player.horizontalCollision && player.onGround()) vertical = 0.42D;
        player.setDeltaMovement(direction.x * WALK_SPEED, vertical, direction.z * WALK_SPEED);
        player.setSprinting(true);
        player.hurtMarked = true;
    }

    /**
     * Returns the next path node to walk to. The path is rebuilt when it is missing, finished,
     * built for another target, or 20 ticks old.
     */
    private static Vec3 pursuitPoint(final ServerPlayer player, final LivingEntity target,
            final UltimateState state, final long now) {
        boolean recalculate = state.pursuitPath == null || state.pursuitPath.isDone()
                || !target.getUUID().equals(state.pathTargetId) || now >= state.nextPathRecalculationTick;
        if (recalculate) {
            state.pursuitPath = createPursuitPath(player, target);
            state.pathTargetId = target.getUUID();
            state.nextPathRecalculationTick = now + PATH_RECALCULATION_TICKS;
        }

        var path = state.pursuitPath;
        if (path == null) return target.position();
        // Skips nodes within 1.4 blocks, so the player heads for the next node it has not reached
        // yet.
        while (!path.isDone() && player.distanceToSqr(path.getNextEntityPos(player)) < 1.4D * 1.4D) {
            path.advance();
        }
        // A failed or finished path falls back to walking straight at the target.
        return path.isDone() ? target.position() : path.getNextEntityPos(player);
    }

    /**
     * Every 20 ticks it checks for progress; navigation is used when there is no line of sight,
     * the player is against a wall, in a pit, below a target more than 1.25 blocks higher, or
     * stuck.
     */
    private static boolean shouldUseNavigationPath(final ServerPlayer player, final LivingEntity target,
            final UltimateState state, final long now, final double distanceSqr) {
        if (now >= state.nextProgressCheckTick) {
            if (state.lastProgressPosition != null) {
                // Stuck means moving under 0.4 blocks (0.16 squared) in 20 ticks while still out
                // of melee range. The first check only records a position.
                state.navigationStuck = distanceSqr > ATTACK_RANGE_SQR
                        && player.position().distanceToSqr(state.lastProgressPosition) < 0.16D;
            }
            state.lastProgressPosition = player.position();
            state.nextProgressCheckTick = now + PATH_RECALCULATION_TICKS;
        }
        return !player.hasLineOfSight(target)
                || player.horizontalCollision
                || isCaughtInPit(player)
                || target.getY() - player.getY() > 1.25D
                || state.navigationStuck;
    }

    /**
     * A pit is when 3 or 4 of the 4 horizontal neighbours of the foot block have a collision
     * shape.
     */
    private static boolean isCaughtInPit(final ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos feet = BlockPos.containing(player.getX(), player.getBoundingBox().minY + 0.1D, player.getZ());
        int blocked = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos wall = feet.relative(direction);
            if (!level.getBlockState(wall).getCollisionShape(level, wall).isEmpty()) blocked++;
        }
        return blocked >= 3;
    }

    /**
     * Tracks the area and best distance per target, and returns true after 100 ticks without real
     * progress. Being within melee range clears the tracker.
     */
    private static boolean shouldTeleportForStuck(final ServerPlayer player, final LivingEntity target,
            final UltimateState state, final long now, final double distanceSqr) {
        if (distanceSqr <= ATTACK_RANGE_SQR) {
            resetStuckTeleportTracker(state);
            return false;
        }

        double distance = Math.sqrt(distanceSqr);
        if (!target.getUUID().equals(state.stuckTargetId) || state.stuckAreaOrigin == null) {
            startStuckTeleportTracker(player, target, state, now, distance);
            return false;
        }

        // Moving more than 1 block on X or Z from the origin, or getting more than 0.75 blocks
        // closer than the best distance, restarts the clock. Starting 20 blocks away, staying at
        // 19.5 within that area for 100 ticks triggers a teleport.
        boolean movedIntoDifferentOneBlockArea = Math.abs(player.getX() - state.stuckAreaOrigin.x) > 1.0D
                || Math.abs(player.getZ() - state.stuckAreaOrigin.z) > 1.0D;
        boolean madePathProgress = distance + 0.75D < state.stuckClosestDistance;
        if (movedIntoDifferentOneBlockArea || madePathProgress) {
            startStuckTeleportTracker(player, target, state, now, distance);
            return false;
        }

        state.stuckClosestDistance = Math.min(state.stuckClosestDistance, distance);
        return now - state.stuckAreaStartedTick >= NAVIGATION_TELEPORT_TICKS;
    }

    private static void startStuckTeleportTracker(final ServerPlayer player, final LivingEntity target,
            final UltimateState state, final long now, final double distance) {
        state.stuckTargetId = target.getUUID();
        state.stuckAreaOrigin = player.position();
        state.stuckClosestDistance = distance;
        state.stuckAreaStartedTick = now;
    }

    /**
     * Positive infinity lets the first measured distance become the best, and the null origin
     * forces a restart on the next check.
     */
    private static void resetStuckTeleportTracker(final UltimateState state) {
        state.stuckTargetId = null;
        state.stuckAreaOrigin = null;
        state.stuckClosestDistance = Double.POSITIVE_INFINITY;
        state.stuckAreaStartedTick = Long.MIN_VALUE;
    }

    /**
     * After the move, all pursuit and stuck state is cleared. lastProgressPosition is set to the
     * destination so the next progress check measures from there.
     */
    private static void teleportToTarget(final ServerPlayer player, final LivingEntity target,
            final UltimateState state) {
        ServerLevel level = player.serverLevel();
        Vec3 from = player.position();
        Vec3 destination = findTeleportPosition(level, player, target);

        sendTeleportEffects(level, from);
        level.playSound(null, BlockPos.containing(from), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0F, 0.78F);
        player.teleportTo(destination.x, destination.y, destination.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        sendTeleportEffects(level, destination);
        level.playSound(null, BlockPos.containing(destination), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.05F, 1.15F);

        state.pursuitPath = null;
        state.pathTargetId = null;
        state.navigationStuck = false;
        state.lastProgressPosition = destination;
        state.dashTicksRemaining = 0;
        resetStuckTeleportTracker(state);
    }

    /**
     * Tries spots around the target on the player's side: 6 angles at 5 height offsets, with the
     * same height tried first. It returns the first spot where the player's box is free, or 0.5
     * blocks above the target's head, unchecked, if none is free.
     */
    private static Vec3 findTeleportPosition(final ServerLevel level, final ServerPlayer player,
            final LivingEntity target) {
        Vec3 away = new Vec3(player.getX() - target.getX(), 0.0D, player.getZ() - target.getZ());
        // A player exactly on top of the target uses the spot behind the target, opposite the
        // target's look.
        if (away.lengthSqr() < 1.0E-6D) {
            Vec3 targetLook = target.getLookAngle();
            away = new Vec3(-targetLook.x, 0.0D, -targetLook.z);
        }
        away = away.normalize();
        // For two bodies 0.6 wide, 0.6 + 0.65 = 1.25, so the 1.75 minimum applies. Wider targets
        // push the ring further out.
        double distance = Math.max(1.75D, (player.getBbWidth() + target.getBbWidth()) * 0.5D + 0.65D);
        double[] angles = {0.0D, Math.PI / 4.0D, -Math.PI / 4.0D,
                Math.PI / 2.0D, -Math.PI / 2.0D, Math.PI};
        int[] yLevels = {0, 1, -1, 2, -2};

        for (int yLevel : yLevels) {
            for (double angle : angles) {
                Vec3 offset = away.yRot((float) angle).scale(distance);
                Vec3 candidate = target.position().add(offset.x, yLevel, offset.z);
                AABB box = player.getBoundingBox().move(candidate.x - player.getX(),
                        candidate.y - player.getY(), candidate.z - player.getZ());
                if (level.noCollision(player, box)) return candidate;
            }
        }
        return target.position().add(0.0D, target.getBbHeight() + 0.5D, 0.0D);
    }

    private static void sendTeleportEffects(final ServerLevel level, final Vec3 position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x,
                position.y + 0.9D, position.z, 38, 0.45D, 0.80D, 0.45D, 0.14D);
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), position.x,
                position.y + 0.9D, position.z, 20, 0.38D, 0.70D, 0.38D, 0.075D);
    }

    // A temporary zombie is used only to compute a ground path toward the target.
    private static Path createPursuitPath(final ServerPlayer player, final LivingEntity target) {
        var navigator = new Zombie(player.serverLevel());
        navigator.setPos(player.getX(), player.getY(), player.getZ());
        // Follow range is set to 58, above the 50-block target range.
        if (navigator.getAttribute(Attributes.FOLLOW_RANGE) != null) {
            navigator.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(58.0D);
        }
        var path = navigator.getNavigation().createPath(target, 0);
        navigator.discard();
        return path;
    }

    /**
     * Re-applies Speed II and Regeneration II for 50 ticks only when the effect is missing,
     * weaker, or under 30 ticks from ending. Called every berserk tick, this refreshes about every
     * 21 ticks, and leaves a stronger, longer effect in place.
     */
    private static void maintainBerserkEffects(final ServerPlayer player) {
        MobEffectInstance speed = player.getEffect(MobEffects.MOVEMENT_SPEED);
        if (speed == null || speed.getAmplifier() < 1 || speed.getDuration() < 30) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
                    50, 1, false, true, true));
        }
        MobEffectInstance regeneration = player.getEffect(MobEffects.REGENERATION);
        if (regeneration == null || regeneration.getAmplifier() < 1 || regeneration.getDuration() < 30) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                    50, 1, false, true, true));
        }
    }

    /**
     * Copies through the MobEffectInstance copy constructor, so the snapshot is a separate
     * instance from the effect on the player.
     */
    private static MobEffectInstance copyEffect(final MobEffectInstance effect) {
        return effect == null ? null : new MobEffectInstance(effect);
    }

    private static void playDashExplosion(final ServerLevel level, final ServerPlayer player) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, player.getX(),
                player.getY() + 0.35D, player.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // With a count of 0, sendParticles treats the offsets as a velocity scaled by the last
        // argument. That gives 28 outward particles in a ring, a third of them red flames (i = 0,
        // 3, … 27).
        for (int i = 0; i < 28; i++) {
            double angle = Math.PI * 2.0D * i / 28.0D;
            double xSpeed = Math.cos(angle) * 0.45D;
            double zSpeed = Math.sin(angle) * 0.45D;
            level.sendParticles(i % 3 == 0 ? ModParticleTypes.RED_GLOW_FLAME.get()
                            : ModParticleTypes.PURPLE_GLOW.get(), player.getX(), player.getY() + 0.30D,
                    player.getZ(), 0, xSpeed, 0.12D, zSpeed, 0.50D);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.85F, 1.15F);
    }

    private static void sendEmpoweredAura(final ServerLevel level, final ServerPlayer player) {
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), player.getX(),
                player.getY() + 1.0D, player.getZ(), 2, 0.42D, 0.75D, 0.42D, 0.018D);
    }

    private static void sendBerserkAura(final ServerLevel level, final ServerPlayer player) {
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), player.getX(),
                player.getY() + 1.0D, player.getZ(), 2, 0.45D, 0.80D, 0.45D, 0.025D);
        level.sendParticles(ModParticleTypes.RED_GLOW_FLAME.get(), player.getX(),
                player.getY() + 0.9D, player.getZ(), 1, 0.38D, 0.68D, 0.38D, 0.020D);
    }

    /**
     * 48 particles in a ring whose upward speed cycles 0.08 to 0.18 by i mod 5. The heavy version,
     * used on berserk entry, swaps the soul flames for red flames and the sounds for a roar.
     */
    private static void burst(final ServerLevel level, final ServerPlayer player, final boolean heavy) {
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2.0D * i / 48.0D;
            double ySpeed = 0.08D + (i % 5) * 0.025D;
            double xSpeed = Math.cos(angle) * 0.55D;
            double zSpeed = Math.sin(angle) * 0.55D;
            level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), player.getX(),
                    player.getY() + 1.0D, player.getZ(), 0, xSpeed, ySpeed, zSpeed, 0.65D);
            if (heavy) {
                level.sendParticles(ModParticleTypes.RED_GLOW_FLAME.get(), player.getX(),
                        player.getY() + 0.9D, player.getZ(), 0, xSpeed, ySpeed, zSpeed, 0.55D);
            } else {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(),
                        player.getY() + 0.9D, player.getZ(), 0, xSpeed, ySpeed, zSpeed, 0.48D);
            }
        }
        level.playSound(null, player.blockPosition(),
                heavy ? SoundEvents.WARDEN_ROAR : SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.PLAYERS, heavy ? 1.25F : 1.0F, heavy ? 0.72F : 0.82F);
        level.playSound(null, player.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM,
                SoundSource.PLAYERS, 0.9F, heavy ? 0.62F : 1.15F);
    }

    /**
     * Ends an ultimate from any path. The state is read before removal so the berserk effects can
     * be restored. A non-null iterator is used from the tick loop so the map is not changed behind
     * it.
     */
    private static void finish(final ServerPlayer player, final Iterator<Map.Entry<UUID, UltimateState>> iterator,
            final long now) {
        UltimateState endingState = ACTIVE.get(player.getUUID());
        restoreBerserkEffects(player, endingState);
        if (iterator != null) iterator.remove();
        else ACTIVE.remove(player.getUUID());

        // The cooldown is written before the other skills are cancelled and before the NONE phase
        // is sent to clients.
        setUltimateCooldown(player);
        ChantingDemonSkillHandler.cancelActive(player);
        ChantingDemonBindingHandler.cancel(player);
        player.setSprinting(false);
        playReleaseEffects(player.serverLevel(), player);
        syncPhase(player, Phase.NONE);
    }

    /**
     * Clears the active flag and stores a deadline 50,000 ms from now. Being wall-clock time, the
     * cooldown keeps running while the player is offline or the server is down.
     */
    private static void setUltimateCooldown(final ServerPlayer player) {
        player.getPersistentData().remove(ACTIVE_DATA_KEY);
        player.getPersistentData().putLong(COOLDOWN_DATA_KEY, System.currentTimeMillis() + COOLDOWN_MILLIS);
        SkillHudServerSync.syncPlayer(player);
    }

    private static void playReleaseEffects(final ServerLevel level, final ServerPlayer player) {
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), player.getX(),
                player.getY() + 1.0D, player.getZ(), 34, 0.48D, 0.85D, 0.48D, 0.08D);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D,
                player.getZ(), 20, 0.40D, 0.75D, 0.40D, 0.06D);
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.9D,
                player.getZ(), 16, 0.45D, 0.65D, 0.45D, 0.04D);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.95F, 0.82F);
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.PLAYERS, 0.70F, 1.20F);
    }

    /**
     * Forces the selected hotbar slot back to the slot captured at activation, and tells the
     * client only when it changed.
     */
    private static void lockHeldBlade(final ServerPlayer player, final UltimateState state) {
        if (player.getInventory().selected == state.lockedHotbarSlot) return;
        player.getInventory().selected = state.lockedHotbarSlot;
        player.connection.send(new ClientboundSetCarriedItemPacket(state.lockedHotbarSlot));
    }

    /**
     * Only a berserk state has snapshots to restore. Both effects are removed, then the copies
     * taken at berserk entry are re-added if the player had them then.
     */
    private static void restoreBerserkEffects(final ServerPlayer player, final UltimateState state) {
        if (state == null || state.phase != Phase.BERSERK) return;
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
        player.removeEffect(MobEffects.REGENERATION);
        if (state.previousSpeed != null) player.addEffect(state.previousSpeed);
        if (state.previousRegeneration != null) player.addEffect(state.previousRegeneration);
    }

    /**
     * NONE appears only in client sync and phaseDuration; a stored state is EMPOWERED or BERSERK.
     */
    private enum Phase {
        NONE,
        EMPOWERED,
        BERSERK
    }

    /**
     * Sends the phase with its full duration to the player, everyone tracking them, and a fusion
     * partner who is a different player.
     */
    private static void syncPhase(final ServerPlayer player, final Phase phase) {
        int phaseId = switch (phase) {
            case NONE -> ChantingDemonUltimateStatePayload.NONE;
            case EMPOWERED -> ChantingDemonUltimateStatePayload.EMPOWERED;
            case BERSERK -> ChantingDemonUltimateStatePayload.BERSERK;
        };
        int duration = switch (phase) {
            case NONE -> 0;
            case EMPOWERED -> (int) EMPOWERED_TICKS;
            case BERSERK -> (int) BERSERK_TICKS;
        };
        var payload = new ChantingDemonUltimateStatePayload(player.getId(), phaseId, duration);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload);
        ServerPlayer partner = FateBondSkillHandler.getFusionPartner(player);
        if (partner != null && partner != player) PacketDistributor.sendToPlayer(partner, payload);
    }

    /**
     * Sends one recipient a phase with a given remaining time, tagged with the target player's
     * entity id.
     */
    private static void sendPhase(final ServerPlayer recipient, final ServerPlayer target,
            final Phase phase, final int remainingTicks) {
        int phaseId = switch (phase) {
            case NONE -> ChantingDemonUltimateStatePayload.NONE;
            case EMPOWERED -> ChantingDemonUltimateStatePayload.EMPOWERED;
            case BERSERK -> ChantingDemonUltimateStatePayload.BERSERK;
        };
        PacketDistributor.sendToPlayer(recipient,
                new ChantingDemonUltimateStatePayload(target.getId(), phaseId, remainingTicks));
    }

    private static long phaseDuration(final Phase phase) {
        return switch (phase) {
            case NONE -> 0L;
            case EMPOWERED -> EMPOWERED_TICKS;
            case BERSERK -> BERSERK_TICKS;
        };
    }

    /**
     * Sends the berserk target to the player only when its entity id changes; -1 means no target.
     */
    private static void syncBerserkTarget(final ServerPlayer player, final UltimateState state,
            final LivingEntity target) {
        int targetId = target == null ? -1 : target.getId();
        if (state.syncedTargetEntityId == targetId) return;
        state.syncedTargetEntityId = targetId;
        PacketDistributor.sendToPlayer(player, new ChantingDemonBerserkTargetPayload(targetId));
    }

    /**
     * Per-player ultimate state: the phase and its timing, action timers, movement counters,
     * pursuit and stuck tracking, steered rotation, the locked slot and effect snapshots.
     */
    private static final class UltimateState {
        private final ResourceKey<Level> dimension;
        private Phase phase;
        private long phaseStartedTick;
        /**
         * Long.MIN_VALUE means no cancel hold is in progress.
         */
        private long cancelChargeStartedTick = Long.MIN_VALUE;
        private UUID targetId;
        private long nextAttackTick;
        private long nextSkillTick;
        private long nextDashTick;
        private long nextDodgeTick;
        private int dashTicksRemaining;
        private Vec3 dashDirection = Vec3.ZERO;
        private int dodgeTicksRemaining;
        private Vec3 dodgeDirection = Vec3.ZERO;
        private Path pursuitPath;
        private UUID pathTargetId;
        private long nextPathRecalculationTick;
        private Vec3 lastProgressPosition;
        private long nextProgressCheckTick;
        private boolean navigationStuck;
        private UUID stuckTargetId;
        private Vec3 stuckAreaOrigin;
        /**
         * Positive infinity means no distance has been measured for the current stuck window yet.
         */
        private double stuckClosestDistance = Double.POSITIVE_INFINITY;
        private long stuckAreaStartedTick = Long.MIN_VALUE;
        /**
         * Integer.MIN_VALUE matches no entity id or -1, so the first syncBerserkTarget call always
         * sends.
         */
        private int syncedTargetEntityId = Integer.MIN_VALUE;
        private float controlledYaw;
        private float controlledPitch;
        /**
         * Fixed at activation; lockHeldBlade keeps the player on this slot during berserk.
         */
        private final int lockedHotbarSlot;
        /**
         * Copies taken at berserk entry, or null if the effect was absent then.
         */
        private MobEffectInstance previousSpeed;
        private MobEffectInstance previousRegeneration;

        private UltimateState(
                final ResourceKey<Level> dimension,
                final Phase phase,
                final long phaseStartedTick,
                final float controlledYaw,
                final float controlledPitch,
                final int lockedHotbarSlot
        ) {
            this.dimension = dimension;
            this.phase = phase;
            this.phaseStartedTick = phaseStartedTick;
            this.controlledYaw = controlledYaw;
            this.controlledPitch = controlledPitch;
            this.lockedHotbarSlot = lockedHotbarSlot;
        }
    }
}
