// Stand-in for net.minecraft.network.syncher.EntityDataSerializers: the value kinds used by synched entity data.
package net.minecraft.network.syncher;

/**
 * Only four kinds exist here; the real class has many more.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>("byte");
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>("int");
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>("float");
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>("boolean");

    private EntityDataSerializers() {}
}
