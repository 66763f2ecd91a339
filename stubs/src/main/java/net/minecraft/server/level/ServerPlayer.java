// Stand-in for net.minecraft.server.level.ServerPlayer: a player on the server, with connection, game mode, advancements and a log of what it was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private Entity camera;

    private final List<Packet> packetLog = new ArrayList<>();
    private final List<CustomPacketPayload> payloadLog = new ArrayList<>();
    private final List<Message> messageLog = new ArrayList<>();

    /** A chat line or an action-bar text sent to this player. */
    public record Message(Component text, boolean actionBar) {
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, new BlockPos(0, Level.OVERWORLD_FLOOR_Y, 0), 0.0F, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
        this.camera = this;
        this.updateOptions(information);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    // ---- client options ----

    /** Takes the client's options; the skin layers and main hand become synched data. */
    public void updateOptions(ClientInformation information) {
        this.getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, (byte) information.modelCustomisation());
        this.getEntityData().set(DATA_PLAYER_MAIN_HAND, (byte) information.mainHand().getId());
    }

    // ---- game mode, camera, movement ----

    /** Changes the game mode; gives false when it already was that mode. */
    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    public Entity getCamera() {
        return camera == null ? this : camera;
    }

    /** Makes the client view through the entity (null or itself for its own eyes). */
    public void setCamera(Entity entity) {
        Entity next = entity == null ? this : entity;
        if (next != getCamera()) {
            this.camera = next;
            this.connection.send(new ClientboundSetCameraPacket(next));
        }
    }

    /** Moves the player, into another level when it differs (posting PlayerChangedDimensionEvent). */
    public void teleportTo(ServerLevel targetLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (targetLevel != from) {
            ResourceKey<Level> fromKey = from.dimension();
            from.removeEntity(this);
            this.moveTo(x, y, z, yRot, xRot);
            targetLevel.addNewPlayer(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, targetLevel.dimension()));
        } else {
            this.moveTo(x, y, z, yRot, xRot);
        }
    }

    /** A command source acting as this player, with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getPermissionLevel(), getGameProfile().getName());
    }

    // ---- what the client is sent ----

    @Override
    public void sendSystemMessage(Component message) {
        messageLog.add(new Message(message, false));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messageLog.add(new Message(message, actionBar));
    }

    /** Vanilla packets sent to this player, oldest first. */
    public List<Packet> getPacketLog() {
        return packetLog;
    }

    /** Mod payloads sent to this player (as decoded on arrival), oldest first. */
    public List<CustomPacketPayload> getPayloadLog() {
        return payloadLog;
    }

    /** Chat and action-bar messages sent to this player, oldest first. */
    public List<Message> getMessageLog() {
        return messageLog;
    }
}
