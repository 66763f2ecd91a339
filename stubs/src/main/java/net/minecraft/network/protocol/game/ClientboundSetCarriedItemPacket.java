// Stand-in for net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket: sets a client's selected hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet {
}
