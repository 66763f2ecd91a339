// Stand-in for software.bernie.geckolib.animation.keyframe.event.ParticleKeyframeEvent: a particle keyframe reached by a controller.
package software.bernie.geckolib.animation.keyframe.event;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;

public final class ParticleKeyframeEvent<T extends GeoAnimatable> {
    private final T animatable;
    private final double animationTick;
    /**
     * This stub keeps the controller but has no getController, unlike GeckoLib's keyframe events.
     */
    private final AnimationController<T> controller;
    private final ParticleKeyframeData keyframeData;

    public ParticleKeyframeEvent(T animatable, double animationTick, AnimationController<T> controller,
            ParticleKeyframeData keyframeData) {
        this.animatable = animatable;
        this.animationTick = animationTick;
        this.controller = controller;
        this.keyframeData = keyframeData;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    public double getAnimationTick() {
        return this.animationTick;
    }

    public ParticleKeyframeData getKeyframeData() {
        return this.keyframeData;
    }
}
