// Stand-in for net.minecraft.world.entity.ai.attributes.RangedAttribute: an attribute clamped to a min and max.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        // Accepts any bounds; Minecraft rejects min above max or default outside.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        if (Double.isNaN(value)) {
            return this.minValue;
        }
        return Math.max(this.minValue, Math.min(this.maxValue, value));
    }
}
