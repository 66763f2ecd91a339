// Stand-in for software.bernie.geckolib.animatable.GeoItem: an item animated and rendered by GeckoLib.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.util.RenderUtil;

public interface GeoItem extends SingletonGeoAnimatable {
    /** Hands the item's renderers (item and/or armour) to the consumer; called once when the client asks. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }

    /**
     * The instance id of a stack: the stand-in has no data component for it, so each stack object is its own
     * instance (the renderers keep using the same stack object from frame to frame).
     */
    static long getId(ItemStack stack) {
        return System.identityHashCode(stack);
    }

    /** Items animate on the tick count of the entity holding them, else on the client clock. */
    @Override
    default double getTick(Object relatedObject) {
        if (relatedObject instanceof Entity entity) {
            return entity.tickCount;
        }
        return RenderUtil.getCurrentTick();
    }
}
