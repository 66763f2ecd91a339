// Stand-in for software.bernie.geckolib.animation.AnimatableManager: the animation controllers of one animatable instance.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    /** Asks the animatable for its controllers. */
    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers()) {
            this.controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(this.controllers);
    }

    /** Starts the triggerable animation on the named controller, or on the first controller that has it. */
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        if (controllerName != null) {
            AnimationController<T> controller = this.controllers.get(controllerName);
            return controller != null && controller.tryTriggerAnimation(animName);
        }
        return tryTriggerAnimation(animName);
    }

    public boolean tryTriggerAnimation(String animName) {
        for (AnimationController<T> controller : this.controllers.values()) {
            if (controller.tryTriggerAnimation(animName)) {
                return true;
            }
        }
        return false;
    }

    /** Collects the controllers an animatable registers. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            this.controllers.addAll(List.of(controllers));
            return this;
        }
    }
}
