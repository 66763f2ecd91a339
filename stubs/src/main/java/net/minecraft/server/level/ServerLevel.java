// Stand-in for net.minecraft.server.level.ServerLevel: a level run by the server: ticks its entities, sends particles, tracks players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    /** Players farther than this from sent particles are not told about them. */
    private static final double PARTICLE_SEND_RANGE = 32.0D;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.dragonFight = dimension.equals(Level.END) ? new EndDragonFight() : null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    /** The dragon fight of the End; null in other dimensions. */
    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    /** The players in this level. */
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    /** The entity with this UUID, if it is in this level and not removed. */
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** Puts a joining (or fake) player into this level; posts EntityJoinLevelEvent like any new entity. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Sends count particles spread by the offsets to the clients (logged here); gives how many were sent. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        logEffect(String.format(Locale.ROOT, "particles %s x%d at %.2f %.2f %.2f spread %.2f %.2f %.2f speed %.2f",
                type.getType(), count, x, y, z, xOffset, yOffset, zOffset, speed));
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(type, x, y, z, (float) xOffset,
                (float) yOffset, (float) zOffset, (float) speed, count);
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= PARTICLE_SEND_RANGE * PARTICLE_SEND_RANGE) {
                player.connection.send(packet);
            }
        }
        return count;
    }

    /**
     * One level tick: advances the game time, ticks every entity (EntityTickEvent.Pre first, a cancelled one is
     * skipped; players also get PlayerTickEvent.Pre/Post), drops removed entities and updates player tracking.
     */
    public void tick() {
        setGameTime(getGameTime() + 1);
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            tickNonPassenger(entity);
        }
        clearRemovedEntities();
        chunkSource.updateTracking();
    }
}
