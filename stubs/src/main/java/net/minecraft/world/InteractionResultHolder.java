// Stand-in for net.minecraft.world.InteractionResultHolder: an interaction outcome with the resulting object (an item stack).
package net.minecraft.world;

/**
 * Lacks the success and consume factories that the game's class offers.
 */
public record InteractionResultHolder<T>(InteractionResult result, T object) {
    public InteractionResult getResult() {
        return result;
    }

    public T getObject() {
        return object;
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    public static <T> InteractionResultHolder<T> fail(T object) {
        return new InteractionResultHolder<>(InteractionResult.FAIL, object);
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return new InteractionResultHolder<>(InteractionResult.sidedSuccess(clientSide), object);
    }
}
