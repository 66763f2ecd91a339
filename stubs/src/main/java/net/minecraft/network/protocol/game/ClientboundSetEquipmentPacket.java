// Stand-in for net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket: tells clients what an entity wears and holds.
package net.minecraft.network.protocol.game;

import java.util.List;

import com.mojang.datafixers.util.Pair;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public record ClientboundSetEquipmentPacket(int entityId, List<Pair<EquipmentSlot, ItemStack>> slots) implements Packet {
    public ClientboundSetEquipmentPacket {
        slots = List.copyOf(slots);
    }
}
