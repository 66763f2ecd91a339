// Stand-in for net.minecraft.server.MinecraftServer: the server: its levels, players, commands, advancements and the tick loop.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.ProfileResult;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static MinecraftServer currentServer;

    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameProfileCache profileCache = new GameProfileCache();
    /**
     * Answers only from this server's profile cache, giving null for an id it has not seen, where
     * the real session service looks profiles up on the session servers over the network.
     */
    private final MinecraftSessionService sessionService =
            (profileId, requireSecure) -> profileCache.get(profileId).map(ProfileResult::new).orElse(null);
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running = true;

    /** A server with its overworld; further levels are added with createLevel. */
    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        currentServer = this;
        createLevel(Level.OVERWORLD);
    }

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    // ---- levels ----

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The level of that dimension, or null. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    // ---- parts ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** Offline look-up: knows the profiles of players seen by this server. */
    public MinecraftSessionService getSessionService() {
        return sessionService;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console as a command source (permission level 4). */
    public CommandSourceStack createCommandSourceStack() {
        // The console source has no position or level here, while the real one sits at the
        // overworld spawn in the overworld.
        return new CommandSourceStack(this, null, 4, "Server");
    }

    // ---- ticking ----

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: ServerTickEvent.Pre, every level's tick, then ServerTickEvent.Post. */
    public void tickServer() {
        // Ticking a stopped server throws in this stub; the real tickServer has no such check, and
        // it takes a time-budget supplier that this version lacks.
        if (!running) {
            throw new IllegalStateException("The server has stopped");
        }
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        List<ServerLevel> snapshot = new ArrayList<>(levels.values());
        for (ServerLevel level : snapshot) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Stops: ServerStoppingEvent, every player leaves, ServerStoppedEvent. */
    public void stop() {
        if (!running) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (currentServer == this) {
            currentServer = null;
        }
    }
}
