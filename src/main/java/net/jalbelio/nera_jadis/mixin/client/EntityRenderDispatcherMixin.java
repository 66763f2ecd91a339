/*
 * Hooks the dispatcher's render call for every entity so that TimeDeprivationRayClientState sees
 * that entity from start to finish. At the start, the entity is recorded. The partial tick
 * argument is also swapped for the value scaleEntityPartialTick returns, so every later use inside
 * render gets that value. At each return, the record is closed. In between, the first PoseStack
 * translation gets an extra offset from smoothRenderTranslation. The begin and end hooks form a
 * pair, and the end hook is given no entity, so it works on whatever state the begin hook set up.
 */
package net.jalbelio.nera_jadis.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.client.TimeDeprivationRayClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    // The entity being drawn: a non-living renderer draws its grey texture, a living one picks it in getRenderType.
    @Inject(
        method = "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("HEAD")
    )
    private void neraJadis$beginTimeDeprivationRender(Entity entity, double x, double y, double z, float rotationYaw,
                                                      float partialTick, PoseStack poseStack,
                                                      MultiBufferSource bufferSource, int packedLight,
                                                      CallbackInfo callbackInfo) {
        // Recording the entity here lets later hooks in the same call, such as the texture swap in
        // LivingEntityRendererMixin, act on it without being handed it.
        TimeDeprivationRayClientState.beginEntityRender(entity);
    }

    @Inject(
        method = "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("RETURN")
    )
    private void neraJadis$endTimeDeprivationRender(Entity entity, double x, double y, double z, float rotationYaw,
                                                    float partialTick, PoseStack poseStack,
                                                    MultiBufferSource bufferSource, int packedLight,
                                                    CallbackInfo callbackInfo) {
        TimeDeprivationRayClientState.endEntityRender();
    }

    // The renderer, its layers and the shadow all draw with the slowed entity's partial tick.
    @ModifyVariable(
        method = "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 1
    )
    private float neraJadis$scaleEntityPartialTick(float partialTick, Entity entity) {
        // With argsOnly, ordinal = 1 picks the second float parameter of render: rotationYaw is
        // float 0 and partialTick is float 1, so the yaw is left alone.
        return TimeDeprivationRayClientState.scaleEntityPartialTick(entity, partialTick);
    }

    // Slowed entities glide between their time steps instead of jumping from tick to tick.
    @Redirect(
        method = "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(DDD)V", ordinal = 0)
    )
    private void neraJadis$smoothTimeDeprivationTranslation(PoseStack poseStack, double x, double y, double z,
                                                            Entity entity, double entityX, double entityY,
                                                            double entityZ, float rotationYaw, float partialTick) {
        // ordinal = 0 targets only the first translate in render. The offset is added to vanilla's
        // x, y and z, so a zero vector leaves the entity where vanilla puts it.
        Vec3 offset = TimeDeprivationRayClientState.smoothRenderTranslation(entity, partialTick);
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
    }
}
