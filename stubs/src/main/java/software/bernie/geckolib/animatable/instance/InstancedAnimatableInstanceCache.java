// Stand-in for software.bernie.geckolib.animatable.instance.InstancedAnimatableInstanceCache: one manager for an object that is its own instance.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

public class InstancedAnimatableInstanceCache extends AnimatableInstanceCache {
    private AnimatableManager<?> manager;

    public InstancedAnimatableInstanceCache(GeoAnimatable animatable) {
        super(animatable);
    }

    /** The id is ignored: an entity or block entity has a single manager. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        if (this.manager == null) {
            this.manager = new AnimatableManager<>(this.animatable);
        }
        return (AnimatableManager<T>) this.manager;
    }
}
