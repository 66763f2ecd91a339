/*
 * Changes RangedAttribute's value clamping for the armor attribute alone, allowing armor from zero
 * up to 2048, while every other attribute keeps its own sanitizing.
 */
package net.jalbelio.nera_jadis.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RangedAttribute.class)
public abstract class RangedAttributeMixin {
    private static final double NERA_JADIS_MAX_ARMOR = 2048.0D;

    // Raises the armor attribute's upper bound so that high armor values are not clamped away.
    @Inject(method = "sanitizeValue", at = @At("HEAD"), cancellable = true)
    private void neraJadis$allowFusionArmor(double value, CallbackInfoReturnable<Double> callbackInfo) {
        Holder<Attribute> armor = Attributes.ARMOR;
        // The instance is identified as armor by comparing it to the ARMOR holder's value; the
        // null check skips the override while that holder is unassigned.
        if (armor != null && armor.value() == (Object) this) {
            // NaN becomes 0; otherwise 3000 clamps to 2048, -5 clamps to 0, and 150 passes through
            // unchanged.
            double clamped = Double.isNaN(value) ? 0.0D : Math.max(0.0D, Math.min(NERA_JADIS_MAX_ARMOR, value));
            // Setting the return value cancels the vanilla method, so its own bounds never apply
            // to armor.
            callbackInfo.setReturnValue(clamped);
        }
    }
}
