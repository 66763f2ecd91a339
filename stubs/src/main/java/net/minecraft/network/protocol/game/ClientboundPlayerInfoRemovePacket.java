// Stand-in for net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket: removes players from clients' player lists.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet {
    public ClientboundPlayerInfoRemovePacket {
        profileIds = List.copyOf(profileIds);
    }
}
