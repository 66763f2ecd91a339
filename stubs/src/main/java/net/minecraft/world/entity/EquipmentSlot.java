// Stand-in for net.minecraft.world.entity.EquipmentSlot: the hand and armour slots of a living entity.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0),
    OFFHAND(Type.HAND, 1),
    FEET(Type.HUMANOID_ARMOR, 0),
    LEGS(Type.HUMANOID_ARMOR, 1),
    CHEST(Type.HUMANOID_ARMOR, 2),
    HEAD(Type.HUMANOID_ARMOR, 3);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    public Type getType() {
        return this.type;
    }

    /** Index within its type: hands 0-1, armour feet 0 to head 3. */
    public int getIndex() {
        return this.index;
    }

    public boolean isArmor() {
        return this.type == Type.HUMANOID_ARMOR;
    }

    /** What kind of slot. */
    public enum Type {
        HAND,
        HUMANOID_ARMOR
    }
}
