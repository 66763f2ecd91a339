// Stand-in for net.minecraft.world.entity.HumanoidArm: the left or right arm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT(0),
    RIGHT(1);

    private final int id;

    HumanoidArm(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
