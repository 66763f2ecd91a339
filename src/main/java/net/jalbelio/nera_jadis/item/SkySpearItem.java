/*
 * A GeckoLib-rendered spear that keeps two boolean flags and an integer animation id in its
 * stack's custom data. Reads go through readTag, which gives an empty tag for anything that is not
 * a spear stack, so such stacks read as false and 0. Writes to non-spear stacks are ignored. A
 * false flag or a zero animation removes its key instead of storing it.
 */
package net.jalbelio.nera_jadis.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.CustomData;
import net.jalbelio.nera_jadis.client.renderer.SkySpearItemRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class SkySpearItem extends SwordItem implements GeoItem {
    /**
     * All three keys share one custom-data tag, so each carries the mod's prefix to keep them
     * distinct.
     */
    private static final String CHARGING_GLOW_TAG = "nera_jadis_sky_spear_charging_glow";
    private static final String SECOND_CHARGING_TAG = "nera_jadis_sky_spear_second_charging";
    private static final String PLAYER_ANIMATION_TAG = "nera_jadis_sky_spear_player_animation";

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public SkySpearItem(Tier tier, Properties properties) {
        super(tier, properties);
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    public static boolean isChargingGlow(ItemStack stack) {
        // A missing key, or a stack that is not a spear, reads as false.
        return readTag(stack).getBoolean(CHARGING_GLOW_TAG);
    }

    public static void setChargingGlow(ItemStack stack, boolean glowing) {
        setFlag(stack, CHARGING_GLOW_TAG, glowing);
    }

    public static boolean isSecondCharging(ItemStack stack) {
        return readTag(stack).getBoolean(SECOND_CHARGING_TAG);
    }

    public static void setSecondCharging(ItemStack stack, boolean charging) {
        setFlag(stack, SECOND_CHARGING_TAG, charging);
    }

    /**
     * The cast animation the holder plays with this spear: 0 none, otherwise the id PlayerCastAnimationManager reads.
     */
    public static int getPlayerAnimation(ItemStack stack) {
        // A missing key reads as 0, the "none" value.
        return readTag(stack).getInt(PLAYER_ANIMATION_TAG);
    }

    public static void setPlayerAnimation(ItemStack stack, int animation) {
        if (!isSpear(stack)) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // For example, 3 is stored as an int, while 0 removes the key so the stack matches one
            // that never held an animation.
            if (animation != 0) {
                tag.putInt(PLAYER_ANIMATION_TAG, animation);
            } else {
                tag.remove(PLAYER_ANIMATION_TAG);
            }
        });
    }

    private static boolean isSpear(ItemStack stack) {
        // Null, empty and non-spear stacks all fail this check, which guards every reader and
        // writer here.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof SkySpearItem;
    }

    private static CompoundTag readTag(ItemStack stack) {
        if (!isSpear(stack)) {
            // A new, detached tag lets readers work without null checks; nothing written to it
            // reaches any stack.
            return new CompoundTag();
        }
        // copyTag returns a copy, so changes to the result do not touch the stack; writes go
        // through CustomData.update instead.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void setFlag(ItemStack stack, String tagName, boolean value) {
        if (!isSpear(stack)) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // Only true is stored; false removes the key, matching how the animation id is
            // cleared.
            if (value) {
                tag.putBoolean(tagName, true);
            } else {
                tag.remove(tagName);
            }
        });
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private SkySpearItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Created on the first request and reused afterwards.
                if (this.renderer == null) {
                    this.renderer = new SkySpearItemRenderer();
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
