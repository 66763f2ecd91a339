// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeMap: the attribute instances one entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    /** Gives the entity this attribute at the given base value. */
    public AttributeInstance add(Holder<Attribute> attribute, double baseValue) {
        AttributeInstance instance = this.instances.computeIfAbsent(attribute, AttributeInstance::new);
        instance.setBaseValue(baseValue);
        return instance;
    }

    /** The entity's instance, or null when it does not have this attribute. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.instances.get(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.instances.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        }
        return instance.getValue();
    }

    public Collection<AttributeInstance> getInstances() {
        return this.instances.values();
    }
}
