// Stand-in for net.minecraft.network.syncher.EntityDataSerializer: the kind of value a synched data slot holds.
package net.minecraft.network.syncher;

/**
 * Holds only a name here, while Minecraft's serializers also write and copy values.
 */
public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    public EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
