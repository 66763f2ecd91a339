// Stand-in for net.minecraft.network.syncher.EntityDataSerializers: the value kinds used by synched entity data.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>("byte", Byte.class);
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>("int", Integer.class);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>("float", Float.class);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>("boolean", Boolean.class);

    private EntityDataSerializers() {}
}
