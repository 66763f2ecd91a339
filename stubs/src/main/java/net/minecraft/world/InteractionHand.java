// Stand-in for net.minecraft.world.InteractionHand: main hand or off hand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
