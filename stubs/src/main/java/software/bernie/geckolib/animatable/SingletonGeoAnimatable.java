// Stand-in for software.bernie.geckolib.animatable.SingletonGeoAnimatable: one object (an item) animated per instance id.
package software.bernie.geckolib.animatable;

import java.util.HashMap;
import java.util.Map;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    /** Registers the animatable so that animations triggered on the server can find it on the client, by class name. */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SyncedAnimatables.BY_NAME.put(animatable.getClass().getName(), animatable);
    }

    /** Holds the registered animatables. */
    final class SyncedAnimatables {
        private static final Map<String, GeoAnimatable> BY_NAME = new HashMap<>();

        private SyncedAnimatables() {
        }
    }
}
