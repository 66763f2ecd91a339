/*
 * Defines wearable demonic accessory items of three kinds, and only the torso kind animates. The
 * torso's GeckoLib controller reads the stack each time it is evaluated to pick an animation. A
 * custom model data value of 1 marks the stack as disappearing and selects the disappear
 * animation; any other state plays the appear animation and then loops. Other code switches that
 * state through setDisappearing.
 */
package net.jalbelio.nera_jadis.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class DemonicAccessoryItem extends Item implements GeoItem {
    private static final int DISAPPEARING_MODEL_DATA = 1;

    public enum Type {
        GLOVE,
        HORN,
        TORSO
    }

    /**
     * Appear plays once before the loop takes over, while disappear holds its last frame instead
     * of looping.
     */
    private static final RawAnimation TORSO_APPEAR_AND_LOOP = RawAnimation.begin()
            .thenPlay("animation.demonic_torso.appear")
            .thenLoop("animation.demonic_torso.loop");
    private static final RawAnimation TORSO_DISAPPEAR = RawAnimation.begin()
            .thenPlayAndHold("animation.demonic_torso.disappear");

    private final Type type;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public DemonicAccessoryItem(Type type, Properties properties) {
        super(properties);
        this.type = type;
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    public Type getAccessoryType() {
        return this.type;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Glove and horn items get no controller, so only torso stacks animate.
        if (this.type != Type.TORSO) {
            return;
        }
        // A transition length of 0 switches between appear and disappear without blending.
        controllers.add(new AnimationController<>(this, "torso", 0, state -> {
            ItemStack stack = state.getData(DataTickets.ITEMSTACK);
            // Without a stack in the render data there is no state to read, so the controller
            // stops.
            if (stack == null) {
                return PlayState.STOP;
            }
            return state.setAndContinue(isDisappearing(stack) ? TORSO_DISAPPEAR : TORSO_APPEAR_AND_LOOP);
        }));
    }

    public static void setDisappearing(ItemStack stack, boolean disappearing) {
        if (disappearing) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(DISAPPEARING_MODEL_DATA));
        } else {
            // Clearing removes the whole custom model data component, so any other value on the
            // stack is lost as well.
            stack.remove(DataComponents.CUSTOM_MODEL_DATA);
        }
    }

    private static boolean isDisappearing(ItemStack stack) {
        CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // A missing component, or any value other than 1, counts as not disappearing.
        return data != null && data.value() == DISAPPEARING_MODEL_DATA;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
