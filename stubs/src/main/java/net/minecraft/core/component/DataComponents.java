// Stand-in for net.minecraft.core.component.DataComponents: the kinds of item stack data the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Holds only six of Minecraft's component types, and none is registered in a registry as the real
 * ones are.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA =
            new DataComponentType<>("minecraft:custom_model_data");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("minecraft:max_stack_size");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            new DataComponentType<>("minecraft:attribute_modifiers");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS =
            new DataComponentType<>("minecraft:enchantments");

    private DataComponents() {
    }
}
