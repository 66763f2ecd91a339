// Stand-in for net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket: particles the server tells a client to show.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/** count particles around (x, y, z), spread by the offsets; with count 0 one particle moves along the offsets. */
public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, float xDist,
        float yDist, float zDist, float maxSpeed, int count) implements Packet {
}
