// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute: a named number an entity has (health, speed...).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return this.descriptionId;
    }

    public double getDefaultValue() {
        return this.defaultValue;
    }

    /** Brings a computed value into the attribute's allowed range; plain attributes allow any value. */
    public double sanitizeValue(double value) {
        return value;
    }

    @Override
    public String toString() {
        return this.descriptionId;
    }
}
