// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance: one entity's value of an attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return this.attribute;
    }

    public double getBaseValue() {
        return this.baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    /** Adds a modifier that is not saved; an existing modifier with the same id is an error. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (this.modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.id());
        }
        this.modifiers.put(modifier.id(), modifier);
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return this.modifiers.get(id);
    }

    /** The modifiers on this attribute, in the order they were added. */
    public List<AttributeModifier> getModifiers() {
        return List.copyOf(this.modifiers.values());
    }

    /** Takes the modifier with this id off; returns whether there was one. */
    public boolean removeModifier(ResourceLocation id) {
        return this.modifiers.remove(id) != null;
    }

    /**
     * base + every ADD_VALUE, then that sum grows by sum * each ADD_MULTIPLIED_BASE, then the result is multiplied by
     * (1 + each ADD_MULTIPLIED_TOTAL); last the attribute clamps it.
     */
    public double getValue() {
        double sum = this.baseValue;
        List<AttributeModifier> all = new ArrayList<>(this.modifiers.values());
        for (AttributeModifier modifier : all) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                sum += modifier.amount();
            }
        }
        double value = sum;
        for (AttributeModifier modifier : all) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += sum * modifier.amount();
            }
        }
        for (AttributeModifier modifier : all) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0D + modifier.amount();
            }
        }
        return this.attribute.value().sanitizeValue(value);
    }
}
