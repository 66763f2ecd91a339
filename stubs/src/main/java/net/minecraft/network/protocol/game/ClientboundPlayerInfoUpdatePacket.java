// Stand-in for net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket: adds players to clients' player lists.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(List<GameProfile> profiles) implements Packet {
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<? extends ServerPlayer> players) {
        // Only the profiles are kept; Minecraft's packet also carries actions, game mode, latency
        // and listing.
        return new ClientboundPlayerInfoUpdatePacket(players.stream().map(ServerPlayer::getGameProfile).toList());
    }
}
