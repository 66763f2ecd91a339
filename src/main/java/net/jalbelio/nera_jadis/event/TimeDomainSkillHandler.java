/*
 * Runs a staff skill through three per-player stages kept in static maps keyed by UUID: charging,
 * an open domain, and a cooldown. Client actions start a charge, release it, cancel it or end the
 * domain early. A release after at least CHARGE_TICKS of valid charging spawns a magic circle at
 * the caster, records the domain and sets the cooldown deadline. Each server tick drops invalid
 * charges while sending charge particles, and ends domains that have run out or lost their caster.
 * While a circle is triggering or sustaining, every non-caster entity whose box meets the domain
 * box is frozen: the event handlers cancel its ticks, damage and player actions.
 */
package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.TimeDomainMagicCircleEntity;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;
import net.jalbelio.nera_jadis.registry.ModSounds;

public final class TimeDomainSkillHandler {
    // Charge as long as the Arrogant Water Dragon ultimate.
    private static final int CHARGE_TICKS = 40;
    // The domain lasts as long as the Chanting Demon's empowered phase and a Fate Bond fusion.
    private static final int DOMAIN_TICKS = 60 * 20;
    // Counted from the release, so it covers the domain and then about the Chanting Demon ultimate's cooldown.
    private static final int COOLDOWN_TICKS = 2 * 60 * 20;
    // The frozen box around the circle, the same as TimeDomainClientState's.
    private static final double HALF_WIDTH = 14.0D;
    /**
     * With the two heights the box is 28 blocks wide and 13 tall, from 3 below the circle to 10
     * above it.
     */
    private static final double LOWER_HEIGHT = 3.0D;
    private static final double UPPER_HEIGHT = 10.0D;
    /**
     * Radius of the sphere the charge glyphs start on before drifting inward.
     */
    private static final double CHARGE_GATHER_RADIUS = 2.5D;
    private static final int CHARGE_RING_POINTS = 6;
    /**
     * At most one charge per player; its start tick and dimension are checked on every tick and
     * again on release.
     */
    private static final Map<UUID, ChargeState> CHARGING = new HashMap<>();
    /**
     * One open domain per player; the circle entity in each entry is what isFrozen tests against.
     */
    private static final Map<UUID, DomainState> DOMAINS = new HashMap<>();
    /**
     * Holds the absolute server tick at which the skill is ready again; an expired entry stays
     * until it is overwritten, cleared or the server stops.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    private TimeDomainSkillHandler() {
    }

    public static void handleAction(ServerPlayer player, int action) {
        // 0 begins charging, 1 releases, 2 cancels the charge and 3 ends the domain early; any
        // other code is ignored.
        switch (action) {
            case 0 -> beginCharging(player);
            case 1 -> release(player);
            case 2 -> cancel(player);
            case 3 -> endEarly(player);
            default -> {
            }
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs after the server tick, so charges are checked before domains in the same pass.
        tickCharging(event.getServer());
        tickDomains(event.getServer());
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Cancels all damage to a frozen entity, whatever the source.
        if (isFrozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // Frozen entities skip their server tick, and so do the ticks a time deprivation ray takes from its targets.
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (isFrozen(entity) || TimeDeprivationRaySkillHandler.shouldSkipEntityTick(entity)) {
            event.setCanceled(true);
        }
    }

    public static void onAttackEntity(AttackEntityEvent event) {
        // The same test recurs in the handlers below: a frozen server player cannot attack, break,
        // use, interact or swap hands, because each event is cancelled.
        if (event.getEntity() instanceof ServerPlayer player && isFrozen(player)) {
            event.setCanceled(true);
        }
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isFrozen(player)) {
            event.setCanceled(true);
        }
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isFrozen(player)) {
            event.setCanceled(true);
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isFrozen(player)) {
            event.setCanceled(true);
        }
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isFrozen(player)) {
            event.setCanceled(true);
        }
    }

    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player && isFrozen(player)) {
            event.setCanceled(true);
        }
    }

    public static void onItemToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !isFrozen(player)) {
            return;
        }
        // The stack is copied before the toss is cancelled and put back into the inventory, so the
        // player keeps the item.
        ItemStack returnedStack = event.getEntity().getItem().copy();
        event.setCanceled(true);
        if (!returnedStack.isEmpty()) {
            player.getInventory().add(returnedStack);
            // Resends the whole open menu so the client's inventory matches after the stack is
            // returned.
            player.containerMenu.sendAllDataToRemote();
        }
    }

    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        if (event.getEntity() instanceof ServerPlayer player && isFrozen(player)) {
            event.setCanceled(true);
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CHARGING.remove(player.getUUID());
            // endDomain accepts null, so a player with no open domain passes through safely.
            endDomain(DOMAINS.remove(player.getUUID()));
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        // Each circle starts its disappear step before the maps are emptied.
        for (DomainState state : DOMAINS.values()) {
            endDomain(state);
        }
        DOMAINS.clear();
        CHARGING.clear();
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        CHARGING.clear();
        DOMAINS.clear();
        // Cooldown deadlines are tick counts of the server that set them, so they are dropped with
        // everything else when it stops.
        COOLDOWNS.clear();
    }

    public static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    public static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        // With readyAt 2500 and now 2000 this returns 500; a player with no entry gives 0 - now,
        // which is clamped to 0.
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    public static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    private static void beginCharging(ServerPlayer player) {
        UUID id = player.getUUID();
        // Charging needs a living, non-spectator player holding the staff who is not already
        // charging or inside an open domain.
        if (!player.isAlive() || player.isSpectator() || !isHoldingStaff(player)
                || CHARGING.containsKey(id) || DOMAINS.containsKey(id)) {
            return;
        }
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(id, 0L);
        if (readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left shows (21 + 19) / 20 = 2, 20 shows 1 and 1
            // shows 1.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable("message.nera_jadis.skill_cooldown",
                    Component.translatable("entity.nera_jadis.time_domain_magic_circle"), seconds), true);
            return;
        }
        // Only the start tick and dimension are stored; the cooldown is not set until a successful
        // release.
        CHARGING.put(id, new ChargeState(player.serverLevel().dimension(), now));
        player.serverLevel().playSound(null, player.blockPosition(), ModSounds.TIME_DOMAIN.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void release(ServerPlayer player) {
        // The charge is removed first, so every release ends charging even when it fails the
        // checks below.
        ChargeState state = CHARGING.remove(player.getUUID());
        if (state == null) {
            return;
        }
        long now = player.getServer().getTickCount();
        // A charge started at tick 100 and released at 139 has 39 ticks, which is too short and
        // opens nothing; released at 140 it opens the domain. A failed release sets no cooldown.
        if (!isValidCharge(player, state) || now - state.startedTick < CHARGE_TICKS) {
            return;
        }
        openDomain(player, now);
    }

    private static void cancel(ServerPlayer player) {
        CHARGING.remove(player.getUUID());
    }

    private static void endEarly(ServerPlayer player) {
        endDomain(DOMAINS.remove(player.getUUID()));
    }

    private static void openDomain(ServerPlayer player, long now) {
        ServerLevel level = player.serverLevel();
        TimeDomainMagicCircleEntity circle = new TimeDomainMagicCircleEntity(level);
        circle.setPos(player.getX(), player.getY(), player.getZ());
        // Storing the caster's entity id is what lets isFrozen leave the caster free.
        circle.setCasterEntityId(player.getId());
        level.addFreshEntity(circle);
        DOMAINS.put(player.getUUID(), new DomainState(circle, level.dimension(), now));
        // The cooldown of 2400 ticks starts at release, while the domain itself lasts 1200 of
        // them.
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        // Pushes the new cooldown to the player's skill HUD at once.
        SkillHudServerSync.syncPlayer(player);
    }

    private static void tickCharging(MinecraftServer server) {
        long now = server.getTickCount();
        Iterator<Map.Entry<UUID, ChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChargeState> entry = iterator.next();
            // getPlayer returns null for a player who is no longer online, and that charge is
            // dropped.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ChargeState state = entry.getValue();
            if (player == null || !isValidCharge(player, state)) {
                iterator.remove();
                continue;
            }
            // The age since the start drives the particle progress and the ring's turning.
            sendChargeParticles(player.serverLevel(), player, now - state.startedTick);
        }
    }

    private static void tickDomains(MinecraftServer server) {
        long now = server.getTickCount();
        Iterator<Map.Entry<UUID, DomainState>> iterator = DOMAINS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, DomainState> entry = iterator.next();
            DomainState state = entry.getValue();
            // A circle that is already gone needs no disappear step, so its entry is simply
            // dropped.
            if (state.circle.isRemoved()) {
                iterator.remove();
                continue;
            }
            ServerPlayer caster = server.getPlayerList().getPlayer(entry.getKey());
            // Any failed check ends the domain; for example, a domain opened at tick 1000 ends on
            // the tick that reaches 2200.
            if (caster == null || !caster.isAlive()
                    || !caster.serverLevel().dimension().equals(state.dimension)
                    || !isHoldingStaff(caster)
                    || now - state.startedTick >= DOMAIN_TICKS) {
                endDomain(state);
                iterator.remove();
            }
        }
    }

    // The circle plays its disappear animation and then removes itself.
    private static void endDomain(DomainState state) {
        if (state != null && !state.circle.isRemoved()) {
            state.circle.startDisappearing();
        }
    }

    // An entity is frozen while it is inside a triggering or sustaining domain and is neither a circle nor a caster.
    private static boolean isFrozen(Entity entity) {
        // Quick exits: no domains, a circle itself, or an entity outside a server level is never
        // frozen.
        if (DOMAINS.isEmpty() || entity instanceof TimeDomainMagicCircleEntity
                || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        boolean inside = false;
        for (DomainState state : DOMAINS.values()) {
            TimeDomainMagicCircleEntity circle = state.circle;
            // Only circles in the same level instance and in a freezing phase count.
            if (circle.isRemoved() || circle.level() != level || !isFreezing(circle)) {
                continue;
            }
            // Returns at once, so the caster of any such circle in this level stays free, even
            // inside another player's domain.
            if (circle.getCasterEntityId() == entity.getId()) {
                return false;
            }
            // Touching the box is enough: any overlap of the two boxes counts as inside.
            if (domainBox(circle).intersects(entity.getBoundingBox())) {
                inside = true;
            }
        }
        return inside;
    }

    private static boolean isFreezing(TimeDomainMagicCircleEntity circle) {
        int phase = circle.getPhase();
        // Every other phase, including the disappear step, freezes nothing.
        return phase == TimeDomainMagicCircleEntity.TRIGGERING || phase == TimeDomainMagicCircleEntity.SUSTAINING;
    }

    private static AABB domainBox(TimeDomainMagicCircleEntity circle) {
        // For a circle at (0, 64, 0) the box spans x and z from -14 to 14 and y from 61 to 74.
        return new AABB(
                circle.getX() - HALF_WIDTH,
                circle.getY() - LOWER_HEIGHT,
                circle.getZ() - HALF_WIDTH,
                circle.getX() + HALF_WIDTH,
                circle.getY() + UPPER_HEIGHT,
                circle.getZ() + HALF_WIDTH);
    }

    private static void sendChargeParticles(ServerLevel level, ServerPlayer player, long age) {
        RandomSource random = player.getRandom();
        // Progress runs from 0 to 1 over the charge: age 20 gives 0.5 and any age of 40 or more
        // gives 1.
        double progress = Math.min(1.0D, (double) age / CHARGE_TICKS);
        Vec3 center = new Vec3(player.getX(), player.getY() + player.getBbHeight() * 0.55D, player.getZ());

        // Enchant glyphs gather from a sphere toward the caster.
        for (int i = 0; i < 3; i++) {
            double azimuth = random.nextDouble() * Math.PI * 2.0D;
            // A uniform height in [-1, 1] with a uniform azimuth gives points spread evenly over
            // the sphere's surface.
            double y = random.nextDouble() * 2.0D - 1.0D;
            double radial = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            Vec3 position = center.add(new Vec3(Math.cos(azimuth) * radial, y, Math.sin(azimuth) * radial)
                    .scale(CHARGE_GATHER_RADIUS));
            // With a particle count of 0 the offset arguments act as the particle's motion, here
            // 6% of the way to the centre per tick.
            Vec3 velocity = center.subtract(position).scale(0.06D);
            level.sendParticles(ModParticleTypes.TIME_DOMAIN_CHARGE_ENCHANT.get(), position.x, position.y,
                    position.z, 0, velocity.x, velocity.y, velocity.z, 1.0D);
        }

        // A turning ring of end rods at the caster's feet widens as the charge fills.
        double ringRadius = 1.0D + progress * 2.0D;
        // Turns 0.15 radians per tick; the six points sit 60 degrees apart.
        double turn = age * 0.15D;
        for (int i = 0; i < CHARGE_RING_POINTS; i++) {
            double angle = turn + Math.PI * 2.0D * i / CHARGE_RING_POINTS;
            level.sendParticles(ModParticleTypes.TIME_DOMAIN_CHARGE_END_ROD.get(),
                    player.getX() + Math.cos(angle) * ringRadius, player.getY() + 0.1D,
                    player.getZ() + Math.sin(angle) * ringRadius, 0, 0.0D, 0.04D, 0.0D, 1.0D);
        }

        // Two portal particles on every even tick only.
        if ((age & 1L) == 0L) {
            level.sendParticles(ModParticleTypes.TIME_DOMAIN_CHARGE_PORTAL.get(), center.x, center.y, center.z,
                    2, 0.6D, 0.8D, 0.6D, 0.02D);
        }
    }

    private static boolean isValidCharge(ServerPlayer player, ChargeState state) {
        // The same checks run each tick and on release, so changing dimension or putting the staff
        // away drops the charge.
        return player.isAlive() && !player.isSpectator()
                && player.serverLevel().dimension().equals(state.dimension)
                && isHoldingStaff(player);
    }

    private static boolean isHoldingStaff(ServerPlayer player) {
        // The staff counts in either hand.
        return player.getMainHandItem().is(ModItems.PLAIN_STAFF.get()) || player.getOffhandItem().is(ModItems.PLAIN_STAFF.get());
    }

    private record ChargeState(ResourceKey<Level> dimension, long startedTick) {
    }

    private record DomainState(TimeDomainMagicCircleEntity circle, ResourceKey<Level> dimension, long startedTick) {
    }
}
