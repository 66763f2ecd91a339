/*
 * Adds a hook at the end of PlayerModel.setupAnim that hands the model, its cloak and the age in
 * ticks to PlayerCastAnimationManager.apply.
 */
package net.jalbelio.nera_jadis.mixin.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.jalbelio.nera_jadis.client.animation.PlayerCastAnimationManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {
    /**
     * Bound to the model's private cloak field.
     */
    @Shadow
    @Final
    private ModelPart cloak;

    // The cast pose goes over the finished vanilla pose; PlayerRendererMixin puts the parts back after the draw.
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void neraJadis$applyCastAnimation(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                              float ageInTicks, float netHeadYaw, float headPitch,
                                              CallbackInfo callbackInfo) {
        // The cast through Object is needed because the compiler sees this as PlayerModelMixin; at
        // run time the code runs inside a PlayerModel.
        PlayerCastAnimationManager.apply((PlayerModel<?>) (Object) this, cloak, entity, ageInTicks);
    }
}
