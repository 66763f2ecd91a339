// Stand-in for net.minecraft.world.InteractionResult: the outcome of using something.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** Whether the use did something (and so stops other handling). */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }

    /** SUCCESS on the client (swings the arm), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
