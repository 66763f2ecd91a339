// Stand-in for net.minecraft.network.syncher.EntityDataAccessor: the id and kind of one synched data slot.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
