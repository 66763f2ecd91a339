/*
 * A GeckoLib-rendered sword with no state of its own. The constructor registers it as a synced
 * singleton animatable. Its render provider builds the item renderer on first request and reuses
 * it after that. It registers no animation controllers.
 */
package net.jalbelio.nera_jadis.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.jalbelio.nera_jadis.client.renderer.UnnamedShortSwordItemRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class UnnamedShortSwordItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public UnnamedShortSwordItem(Tier tier, Properties properties) {
        super(tier, properties);
        // Registers this item singleton with GeckoLib so its animations can be synced between
        // server and client.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private UnnamedShortSwordItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Created only when rendering first asks for it; the same instance is returned
                // every time after.
                if (this.renderer == null) {
                    this.renderer = new UnnamedShortSwordItemRenderer();
                }

                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache is created once per item instance when the field is set.
        return this.animationCache;
    }
}
