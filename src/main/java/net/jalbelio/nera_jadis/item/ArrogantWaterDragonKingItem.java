/*
 * Defines a staff item that GeckoLib renders, and marks it with ChantStaffItem so other code can
 * recognise it by type. The constructor registers the instance for synced animation.
 * createGeoRenderer gives the client a provider that builds the renderer on first request.
 * getAnimatableInstanceCache returns the cache created at field initialisation. No animation
 * controllers are added, and the hover text lists an introduction plus three skill names, each
 * followed by its effect line.
 */
package net.jalbelio.nera_jadis.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.jalbelio.nera_jadis.client.renderer.ArrogantWaterDragonKingItemRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ArrogantWaterDragonKingItem extends Item implements GeoItem, ChantStaffItem {
    /**
     * Built in the field initialiser, so it already exists when the constructor body registers the
     * item for syncing.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public ArrogantWaterDragonKingItem(Properties properties) {
        super(properties);
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private ArrogantWaterDragonKingItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer is created on the first call and then reused, so it is only built
                // once the client asks for it.
                if (this.renderer == null) {
                    this.renderer = new ArrogantWaterDragonKingItemRenderer();
                }

                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Lines go in a fixed order: the intro in aqua, then for each of the three skills a gold
        // name line followed by a gray effect line. The keys resolve through the language files.
        tooltip.add(Component.translatable("tooltip.nera_jadis.arrogant_water_dragon_king.intro").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.nera_jadis.arrogant_water_dragon_king.skill_one").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.nera_jadis.arrogant_water_dragon_king.skill_one_effect").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.nera_jadis.arrogant_water_dragon_king.skill_two").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.nera_jadis.arrogant_water_dragon_king.skill_two_effect").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.nera_jadis.arrogant_water_dragon_king.skill_three").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.nera_jadis.arrogant_water_dragon_king.skill_three_effect").withStyle(ChatFormatting.GRAY));
        // Called after the custom lines, so any tooltip content from the base Item comes last.
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
