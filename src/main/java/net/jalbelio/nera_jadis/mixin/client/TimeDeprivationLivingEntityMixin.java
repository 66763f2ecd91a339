/*
 * Makes entities slowed by the time deprivation ray look slower on the client. It shrinks the
 * movement distance passed to the walk animation and lengthens the arm swing duration, with both
 * decisions taken from TimeDeprivationRayClientState.
 */
package net.jalbelio.nera_jadis.mixin.client;

import net.minecraft.world.entity.LivingEntity;
import net.jalbelio.nera_jadis.client.TimeDeprivationRayClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class TimeDeprivationLivingEntityMixin {
    @ModifyArg(
        method = "calculateEntityAnimation(Z)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;updateWalkAnimation(F)V")
    )
    private float neraJadis$scaleWalkAnimationDistance(float animationDistance) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // Only entities this client simulates itself, such as the local player, are scaled; for
        // all other entities the distance passes through unchanged.
        if (entity.level().isClientSide && entity.isControlledByLocalInstance()
            && TimeDeprivationRayClientState.isEntityTimeSlowed(entity)) {
            // A slowed entity that moved 0.5 animates as if it moved 0.3, so its legs cycle at 60%
            // speed.
            return animationDistance * 0.6f;
        }
        return animationDistance;
    }

    // Slowed entities swing proportionally slower; the duration never drops below vanilla.
    @Inject(method = "getCurrentSwingDuration()I", at = @At("RETURN"), cancellable = true)
    private void neraJadis$scaleSwingDuration(CallbackInfoReturnable<Integer> callback) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (entity.level().isClientSide && TimeDeprivationRayClientState.isEntityTimeSlowed(entity)) {
            int vanillaDuration = callback.getReturnValue();
            // Dividing by TIME_SCALE lengthens the swing; if TIME_SCALE were 0.5, a 6-tick swing
            // would become 12 ticks, and ceil rounds any fractional result up.
            callback.setReturnValue(Math.max(vanillaDuration, (int) Math.ceil(vanillaDuration / TimeDeprivationRayClientState.TIME_SCALE)));
        }
    }
}
