// Stand-in for net.minecraft.server.level.ServerChunkCache: which players track (see) which entities of a level, and sending to them.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerChunkCache {
    private static final int BLOCKS_PER_CHUNK = 16;

    private final ServerLevel level;
    /** Entity id to the players tracking it. */
    private final Map<Integer, Set<ServerPlayer>> trackedBy = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /**
     * Brings tracking up to date: a player in this level tracks each other entity within the entity type's
     * tracking range; each new pairing posts PlayerEvent.StartTracking.
     */
    public void updateTracking() {
        List<ServerPlayer> players = level.players();
        Set<Integer> present = new LinkedHashSet<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            present.add(entity.getId());
            Set<ServerPlayer> trackers = trackedBy.computeIfAbsent(entity.getId(), ignored -> new LinkedHashSet<>());
            double range = trackingRange(entity);
            for (ServerPlayer player : players) {
                boolean inRange = player != entity && player.distanceToSqr(entity) <= range * range;
                if (inRange && trackers.add(player)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                } else if (!inRange) {
                    trackers.remove(player);
                }
            }
            trackers.removeIf(player -> player.isRemoved() || player.level() != level);
        }
        Iterator<Integer> ids = trackedBy.keySet().iterator();
        while (ids.hasNext()) {
            if (!present.contains(ids.next())) {
                ids.remove();
            }
        }
    }

    private static double trackingRange(Entity entity) {
        int chunks = entity.getType() == null ? 10 : entity.getType().clientTrackingRange();
        return (double) Math.max(1, chunks) * BLOCKS_PER_CHUNK;
    }

    /** The players currently tracking the entity (not the entity itself). */
    public Set<ServerPlayer> getPlayersTracking(Entity entity) {
        Set<ServerPlayer> trackers = trackedBy.get(entity.getId());
        return trackers == null ? Set.of() : Collections.unmodifiableSet(new LinkedHashSet<>(trackers));
    }

    /** Sends the packet to the players tracking the entity. */
    public void broadcast(Entity entity, Packet packet) {
        for (ServerPlayer player : getPlayersTracking(entity)) {
            player.connection.send(packet);
        }
    }

    /** Sends the packet to the players tracking the entity and to the entity itself when it is a player. */
    public void broadcastAndSend(Entity entity, Packet packet) {
        if (entity instanceof ServerPlayer self) {
            self.connection.send(packet);
        }
        broadcast(entity, packet);
    }
}
