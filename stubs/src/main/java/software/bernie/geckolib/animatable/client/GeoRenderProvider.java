// Stand-in for software.bernie.geckolib.animatable.client.GeoRenderProvider: the renderers a GeoItem supplies.
package software.bernie.geckolib.animatable.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;

public interface GeoRenderProvider {
    /** What an item without its own renderers gets. */
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };

    /** The item renderer; null when the item draws no GeckoLib item model. */
    default BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
        return null;
    }

    /** The armour model for the slot; the original model when the item supplies none. */
    default <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(T livingEntity, ItemStack itemStack,
            EquipmentSlot equipmentSlot, HumanoidModel<T> original) {
        return original;
    }

    /** The provider of an item: asks a GeoItem once for it (createGeoRenderer) and keeps the answer. */
    static GeoRenderProvider of(Item item) {
        return Providers.BY_ITEM.computeIfAbsent(item, key -> {
            GeoRenderProvider[] found = {DEFAULT};
            if (key instanceof GeoItem geoItem) {
                geoItem.createGeoRenderer(provider -> found[0] = provider);
            }
            return found[0];
        });
    }

    /** Holds the providers already asked for. */
    final class Providers {
        private static final Map<Item, GeoRenderProvider> BY_ITEM = new HashMap<>();

        private Providers() {
        }
    }
}
