/*
 * A GeckoLib-rendered sword that keeps two boolean flags in its stack's custom data, with a
 * restricted setting fixed per item at construction. A flag is stored only while it is true;
 * clearing it removes the key. Readers return false and writers do nothing for null stacks, empty
 * stacks and stacks of another item, so callers can pass any stack.
 */
package net.jalbelio.nera_jadis.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.CustomData;
import net.jalbelio.nera_jadis.client.renderer.JudgmentItemRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class JudgmentSwordItem extends SwordItem implements GeoItem {
    /**
     * Keys carry the mod's prefix so they do not clash with other entries in the shared
     * custom-data tag.
     */
    private static final String THIRD_SKILL_GLOW_TAG = "nera_jadis_judgment_third_skill_glow";
    private static final String ULTIMATE_EMPOWERED_TAG = "nera_jadis_judgment_ultimate_empowered";

    /**
     * Set once in the constructor; the two-argument constructor leaves it false.
     */
    private final boolean restricted;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public JudgmentSwordItem(Tier tier, Properties properties) {
        this(tier, properties, false);
    }

    public JudgmentSwordItem(Tier tier, Properties properties, boolean restricted) {
        super(tier, properties);
        this.restricted = restricted;
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    public boolean isRestricted() {
        return this.restricted;
    }

    public static boolean isThirdSkillGlowing(ItemStack stack) {
        return hasFlag(stack, THIRD_SKILL_GLOW_TAG);
    }

    public static void setThirdSkillGlowing(ItemStack stack, boolean glowing) {
        setFlag(stack, THIRD_SKILL_GLOW_TAG, glowing);
    }

    public static boolean isUltimateEmpowered(ItemStack stack) {
        return hasFlag(stack, ULTIMATE_EMPOWERED_TAG);
    }

    public static void setUltimateEmpowered(ItemStack stack, boolean empowered) {
        setFlag(stack, ULTIMATE_EMPOWERED_TAG, empowered);
    }

    private static boolean hasFlag(ItemStack stack, String tagName) {
        return stack != null
                && !stack.isEmpty()
                && stack.getItem() instanceof JudgmentSwordItem
                && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(tagName);
    }

    private static void setFlag(ItemStack stack, String tagName, boolean value) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof JudgmentSwordItem)) {
            return;
        }
        // CustomData.update applies the change to a copy of the tag and writes the result back to
        // the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (value) {
                tag.putBoolean(tagName, true);
            } else {
                // Removing the key rather than storing false leaves a cleared stack matching one
                // that was never flagged.
                tag.remove(tagName);
            }
        });
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private JudgmentItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (this.renderer == null) {
                    // Created on the first request and reused afterwards.
                    this.renderer = new JudgmentItemRenderer();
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
