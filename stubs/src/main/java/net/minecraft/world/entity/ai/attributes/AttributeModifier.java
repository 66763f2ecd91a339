// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier: an id'd change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** How a modifier's amount is applied; see AttributeInstance.getValue(). */
    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL
    }
}
