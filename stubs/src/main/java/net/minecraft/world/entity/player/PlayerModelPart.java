// Stand-in for net.minecraft.world.entity.player.PlayerModelPart: the skin layers a player can show, as bits.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE,
    JACKET,
    LEFT_SLEEVE,
    RIGHT_SLEEVE,
    LEFT_PANTS_LEG,
    RIGHT_PANTS_LEG,
    HAT;

    public int getMask() {
        return 1 << this.ordinal();
    }
}
