// Stand-in for net.minecraft.network.protocol.game.ClientboundSetCameraPacket: makes a client view through an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetCameraPacket(int cameraId) implements Packet {
    public ClientboundSetCameraPacket(Entity camera) {
        this(camera.getId());
    }
}
