// Stand-in for net.neoforged.neoforge.network.PacketDistributor: sends mod payloads to the server or to chosen players.
package net.neoforged.neoforge.network;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.sendToServer(extra);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToPlayer(player, payload);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.sendToPlayer(player, extra);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.getCurrentServer();
        // With no current server this stub quietly sends nothing, where NeoForge's
        // sendToAllPlayers throws because it needs a running server.
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** To every player tracking the entity (not the entity itself). */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity)) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** To every player tracking the entity, and to the entity itself when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        Set<ServerPlayer> targets = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer self) {
            targets.add(self);
        }
        targets.addAll(trackers(entity));
        for (ServerPlayer player : targets) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static Set<ServerPlayer> trackers(Entity entity) {
        if (entity.level() instanceof ServerLevel level) {
            return level.getChunkSource().getPlayersTracking(entity);
        }
        // An entity on the client has no trackers here, so both tracking sends do nothing, where
        // NeoForge throws on clientbound sends from the client.
        return Set.of();
    }
}
