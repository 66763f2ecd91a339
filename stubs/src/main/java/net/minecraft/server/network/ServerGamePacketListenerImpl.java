// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; sent packets go into the player's log.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        player.getPacketLog().add(packet);
    }
}
