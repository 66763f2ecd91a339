// Stand-in for net.minecraft.network.syncher.EntityDataSerializer: the kind of value a synched data slot holds.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;
    private final Class<T> valueType;

    EntityDataSerializer(String name, Class<T> valueType) {
        this.name = name;
        this.valueType = valueType;
    }

    public Class<T> valueType() {
        return valueType;
    }

    public EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
