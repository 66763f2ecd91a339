/*
 * An armour piece rendered through GeckoLib. Its construction registers it as a synced singleton
 * animatable and sets its stack's attribute modifiers to a single armour value. The render
 * provider builds one worn-armour renderer and one item renderer on first request and reuses them.
 * It registers no animation controllers.
 */
package net.jalbelio.nera_jadis.item;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.jalbelio.nera_jadis.client.renderer.JudgmentSkillArmorItemRenderer;
import net.jalbelio.nera_jadis.client.renderer.JudgmentSkillArmorRenderer;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A piece of the Judgment skill armour; each piece gives its own armour points.
 */
public final class JudgmentSkillArmorItem extends ArmorItem implements GeoItem {
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public JudgmentSkillArmorItem(ArmorItem.Type type, int armor, Item.Properties properties) {
        // Properties are adjusted before reaching super: a stack size of 1 and the armour modifier
        // built from this piece's type.
        super(ArmorMaterials.NETHERITE, type, properties.stacksTo(1).attributes(createAttributes(type, armor)));
        // Registers this item singleton with GeckoLib so its animations can be synced between
        // server and client.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    private static ItemAttributeModifiers createAttributes(ArmorItem.Type type, int armor) {
        // The id differs per type, so a helmet gives "nera_jadis:judgment_skill_armor.helmet";
        // with distinct ids, worn pieces add up instead of replacing each other's modifier.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("nera_jadis", "judgment_skill_armor." + type.getName());
        // ADD_VALUE adds the armour points flat, and only in this piece's slot group, so a chest
        // piece given 8 adds 8 only when worn on the chest.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR,
                        new AttributeModifier(id, armor, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.bySlot(type.getSlot()))
                .build();
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Renderers are created on the first request and then reused for every later request.
        consumer.accept(new GeoRenderProvider() {
            private JudgmentSkillArmorRenderer armorRenderer;
            private JudgmentSkillArmorItemRenderer itemRenderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity, ItemStack itemStack,
                    @Nullable EquipmentSlot equipmentSlot, @Nullable HumanoidModel<T> original) {
                // The entity, slot and original model are not consulted: one renderer serves every
                // wearer and slot.
                if (this.armorRenderer == null) {
                    this.armorRenderer = new JudgmentSkillArmorRenderer();
                }

                return this.armorRenderer;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (this.itemRenderer == null) {
                    this.itemRenderer = new JudgmentSkillArmorItemRenderer();
                }

                return this.itemRenderer;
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
