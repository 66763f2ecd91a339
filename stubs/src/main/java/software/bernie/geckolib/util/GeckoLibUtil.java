// Stand-in for software.bernie.geckolib.util.GeckoLibUtil: helpers for animatables.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.InstancedAnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /** A per-id cache for singletons (items), a single-manager cache for everything else. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        if (animatable instanceof SingletonGeoAnimatable) {
            return new SingletonAnimatableInstanceCache(animatable);
        }
        return new InstancedAnimatableInstanceCache(animatable);
    }
}
