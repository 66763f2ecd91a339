// Stand-in for software.bernie.geckolib.animatable.GeoBlockEntity: a block entity animated by GeckoLib.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.util.RenderUtil;

public interface GeoBlockEntity extends GeoAnimatable {
    /** Block entities animate on the client clock. */
    @Override
    default double getTick(Object relatedObject) {
        return RenderUtil.getCurrentTick();
    }
}
