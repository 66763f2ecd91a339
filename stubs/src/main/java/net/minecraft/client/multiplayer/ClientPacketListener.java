// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: the client's side of its server connection.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * In this single-process host the "connection" is direct: packets the server sends to the local player are queued
 * here, and each client tick the client copies of the server's entities are brought up to date from the server
 * level (what entity spawn, move, data and removal packets do in the real game).
 */
public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final Queue<Packet> received = new ConcurrentLinkedQueue<>();
    /** Ids of the entities this listener made as client copies (client-only entities are left alone). */
    private final Set<Integer> copiedIds = new HashSet<>();

    public ClientPacketListener(GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
    }

    /** A packet sent by the server; it is handled at the next client tick. */
    public void receive(Packet packet) {
        received.add(packet);
    }

    /** Handles every packet received since the last call. */
    public void handleReceived(Minecraft minecraft) {
        Packet packet;
        while ((packet = received.poll()) != null) {
            if (packet instanceof ClientboundLevelParticlesPacket particles) {
                handleParticles(minecraft.level, particles);
            } else if (packet instanceof ClientboundSetCameraPacket camera && minecraft.level != null) {
                Entity entity = minecraft.level.getEntity(camera.cameraId());
                minecraft.setCameraEntity(entity);
            }
        }
    }

    /** count 0: one particle moving along the offsets times the speed; else count particles spread around. */
    private static void handleParticles(ClientLevel level, ClientboundLevelParticlesPacket packet) {
        if (level == null) {
            return;
        }
        if (packet.count() == 0) {
            double speed = packet.maxSpeed();
            level.addParticle(packet.particle(), packet.x(), packet.y(), packet.z(), packet.xDist() * speed,
                    packet.yDist() * speed, packet.zDist() * speed);
            return;
        }
        RandomSource random = level.getRandom();
        for (int i = 0; i < packet.count(); i++) {
            double x = packet.x() + random.nextGaussian() * packet.xDist();
            double y = packet.y() + random.nextGaussian() * packet.yDist();
            double z = packet.z() + random.nextGaussian() * packet.zDist();
            double xd = random.nextGaussian() * packet.maxSpeed();
            double yd = random.nextGaussian() * packet.maxSpeed();
            double zd = random.nextGaussian() * packet.maxSpeed();
            level.addParticle(packet.particle(), x, y, z, xd, yd, zd);
        }
    }

    /** Forgets the copies made so far (the client moved to a new level). */
    public void clearCopies() {
        copiedIds.clear();
    }

    /**
     * Brings the client level up to date with the server level: a copy for each new server entity (made with its
     * type's factory on the client level, other players as RemotePlayers), the state of every copy synced, and the
     * copies of entities that are gone removed. The local player is synced too, but it is never made or removed here.
     */
    public void syncEntities(Level serverLevel, ClientLevel clientLevel, Player localPlayer) {
        Set<Integer> present = new HashSet<>();
        for (Entity source : serverLevel.getAllEntities()) {
            if (source.isRemoved()) {
                continue;
            }
            present.add(source.getId());
            Entity copy = source.getId() == localPlayer.getId() ? localPlayer : clientLevel.getEntity(source.getId());
            if (copy == null) {
                copy = makeCopy(source, clientLevel);
                if (copy == null) {
                    continue;
                }
            }
            copyState(source, copy);
        }
        for (Entity copy : clientLevel.getAllEntities()) {
            if (copy != localPlayer && copiedIds.contains(copy.getId()) && !present.contains(copy.getId())) {
                copy.remove(Entity.RemovalReason.DISCARDED);
                copiedIds.remove(copy.getId());
            }
        }
        clientLevel.clearRemovedEntities();
        clientLevel.setGameTime(serverLevel.getGameTime());
    }

    private Entity makeCopy(Entity source, ClientLevel clientLevel) {
        Entity copy;
        if (source instanceof Player player) {
            copy = new RemotePlayer(clientLevel, player.getGameProfile());
        } else {
            copy = source.getType() == null ? null : source.getType().create(clientLevel);
        }
        if (copy == null) {
            return null;
        }
        copy.setId(source.getId());
        copy.setUUID(source.getUUID());
        copy.moveTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        if (!clientLevel.addFreshEntity(copy)) {
            return null;
        }
        copiedIds.add(copy.getId());
        return copy;
    }

    /**
     * Puts every copy back on its server entity's position, rotation and motion: run after the client copies ticked,
     * so the client shows where the server has them (their own client tick does not drift them ahead).
     */
    public void syncPositions(Level serverLevel, ClientLevel clientLevel, Player localPlayer) {
        for (Entity copy : clientLevel.getAllEntities()) {
            Entity source = serverLevel.getEntity(copy.getId());
            boolean synced = copy == localPlayer || copiedIds.contains(copy.getId());
            if (source != null && !copy.isRemoved() && synced) {
                copyMotion(source, copy);
            }
        }
    }

    /** Makes the copy's position, rotation, motion, flags, synched data and (for living things) the rest match. */
    public static void copyState(Entity source, Entity copy) {
        copyMotion(source, copy);
        copy.setNoGravity(source.isNoGravity());
        copy.noPhysics = source.noPhysics;
        copy.fallDistance = source.fallDistance;
        copy.setInvisible(source.isInvisible());
        copy.setInvulnerable(source.isInvulnerable());
        copy.setSprinting(source.isSprinting());
        copy.setPose(source.getPose());
        copy.setCustomName(source.getCustomName());
        copy.setCustomNameVisible(source.isCustomNameVisible());
        copy.getEntityData().assignValues(source.getEntityData().getAll());
        if (source instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            copyLivingState(living, livingCopy);
        }
        if (source instanceof Player player && copy instanceof Player playerCopy) {
            copyPlayerState(player, playerCopy);
        }
    }

    private static void copyMotion(Entity source, Entity copy) {
        copy.setPos(source.getX(), source.getY(), source.getZ());
        copy.xo = source.xo;
        copy.yo = source.yo;
        copy.zo = source.zo;
        copy.setYRot(source.getYRot());
        copy.setXRot(source.getXRot());
        copy.yRotO = source.yRotO;
        copy.xRotO = source.xRotO;
        copy.setDeltaMovement(source.getDeltaMovement());
        copy.setOnGround(source.onGround());
        if (source instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            livingCopy.yHeadRot = living.yHeadRot;
            livingCopy.yHeadRotO = living.yHeadRotO;
            livingCopy.yBodyRot = living.yBodyRot;
            livingCopy.yBodyRotO = living.yBodyRotO;
        }
    }

    private static void copyLivingState(LivingEntity source, LivingEntity copy) {
        copy.hurtTime = source.hurtTime;
        copy.hurtDuration = source.hurtDuration;
        copy.deathTime = source.deathTime;
        copy.invulnerableTime = source.invulnerableTime;
        copy.swinging = source.swinging;
        copy.swingTime = source.swingTime;
        copy.swingingArm = source.swingingArm;
        for (AttributeInstance instance : source.getAttributes().getInstances()) {
            AttributeInstance target = copy.getAttribute(instance.getAttribute());
            if (target == null) {
                target = copy.getAttributes().add(instance.getAttribute(), instance.getBaseValue());
            }
            target.setBaseValue(instance.getBaseValue());
            for (AttributeModifier modifier : target.getModifiers()) {
                target.removeModifier(modifier.id());
            }
            for (AttributeModifier modifier : instance.getModifiers()) {
                target.addTransientModifier(modifier);
            }
        }
        for (MobEffectInstance effect : new ArrayList<>(copy.getActiveEffects())) {
            copy.removeEffect(effect.getEffect());
        }
        for (MobEffectInstance effect : source.getActiveEffects()) {
            copy.addEffect(new MobEffectInstance(effect));
        }
        if (!(source instanceof Player)) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                copy.setItemSlot(slot, source.getItemBySlot(slot).copy());
            }
        }
    }

    private static void copyPlayerState(Player source, Player copy) {
        Inventory from = source.getInventory();
        Inventory to = copy.getInventory();
        copyStacks(from.items, to.items);
        copyStacks(from.armor, to.armor);
        copyStacks(from.offhand, to.offhand);
        to.selected = from.selected;
        copy.getCooldowns().copyFrom(source.getCooldowns());
        copy.setGameType(source.getGameType());
        copy.setPermissionLevel(source.getPermissionLevel());
        copy.totalExperience = source.totalExperience;
        copy.getFoodData().setFoodLevel(source.getFoodData().getFoodLevel());
    }

    private static void copyStacks(List<ItemStack> from, List<ItemStack> to) {
        for (int slot = 0; slot < from.size() && slot < to.size(); slot++) {
            to.set(slot, from.get(slot).copy());
        }
    }
}
