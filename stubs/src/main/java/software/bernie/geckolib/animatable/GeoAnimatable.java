// Stand-in for software.bernie.geckolib.animatable.GeoAnimatable: anything GeckoLib can animate.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    /** Adds this animatable's animation controllers; called once for every new instance manager. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** The cache holding the animation managers of this animatable (one per instance id). */
    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock, in ticks, for this animatable; the related object is the entity or stack rendered. */
    double getTick(Object relatedObject);
}
