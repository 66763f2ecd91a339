// Stand-in for net.minecraft.world.entity.player.ChatVisiblity: which chat a client wants to see.
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL,
    SYSTEM,
    HIDDEN
}
