// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; sent packets go into the player's log.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** The in-process client that receives what is sent, when this is the local client's connection. */
    private Consumer<Packet> localClient;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Only logs and forwards in-process here, while Minecraft sends over the network connection.
     */
    public void send(Packet packet) {
        player.getPacketLog().add(packet);
        if (localClient != null) {
            localClient.accept(packet);
        }
    }

    /** Links this connection to the in-process client (null unlinks it). */
    public void setLocalClient(Consumer<Packet> localClient) {
        this.localClient = localClient;
    }
}
