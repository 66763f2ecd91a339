// Stand-in for net.minecraft.network.protocol.Packet: a vanilla message the server sends to a client (kept in the player's log).
package net.minecraft.network.protocol;

/**
 * Empty here, while Minecraft's Packet takes a listener type and declares handle.
 */
public interface Packet {
}
