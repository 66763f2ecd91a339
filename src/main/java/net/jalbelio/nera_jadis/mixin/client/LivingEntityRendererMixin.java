/*
 * Reroutes the walk animation, bob and texture reads of LivingEntityRenderer through
 * TimeDeprivationRayClientState. Limb swing and swing amount come from that state for every
 * entity, but the bob does only for entities it reports as slowed. For slowed entities,
 * animationPartialTick hands these three the frame's partial tick instead of the one render
 * received. The texture hook takes no entity, so it relies on the entity that
 * EntityRenderDispatcherMixin recorded for the current draw.
 */
package net.jalbelio.nera_jadis.mixin.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.WalkAnimationState;
import net.jalbelio.nera_jadis.client.TimeDeprivationRayClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    /**
     * Bound to the renderer's own getBob, so subclasses that override it still supply the bob for
     * entities that are not slowed.
     */
    @Shadow
    protected abstract float getBob(LivingEntity entity, float partialTick);

    @Redirect(
        method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/WalkAnimationState;position(F)F")
    )
    private float neraJadis$slowLimbSwing(WalkAnimationState walkAnimation, float partialTick, LivingEntity entity) {
        // The WalkAnimationState receiver is never read: the value comes wholly from
        // animationLimbSwing, even for entities that are not slowed.
        return TimeDeprivationRayClientState.animationLimbSwing(entity,
            neraJadis$animationPartialTick(entity, partialTick));
    }

    @Redirect(
        method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/WalkAnimationState;speed(F)F")
    )
    private float neraJadis$slowLimbSwingAmount(WalkAnimationState walkAnimation, float partialTick,
                                                LivingEntity entity) {
        // Same scheme as the limb swing above, applied to the speed read.
        return TimeDeprivationRayClientState.animationLimbSwingAmount(entity,
            neraJadis$animationPartialTick(entity, partialTick));
    }

    // Only a slowed entity takes the ray's age; the others keep their renderer's own bob (a chicken flaps).
    @Redirect(
        method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;"
                + "getBob(Lnet/minecraft/world/entity/LivingEntity;F)F"
        )
    )
    private float neraJadis$slowAnimationAge(LivingEntityRenderer<?, ?> renderer, LivingEntity entity,
                                             float partialTick) {
        if (!TimeDeprivationRayClientState.isEntityTimeSlowed(entity)) {
            return getBob(entity, partialTick);
        }
        return TimeDeprivationRayClientState.animationAge(entity,
            neraJadis$animationPartialTick(entity, partialTick));
    }

    // The entity's own texture goes grey while it is slowed by the time ray (its layers keep theirs).
    @ModifyVariable(
        method = "getRenderType(Lnet/minecraft/world/entity/LivingEntity;ZZZ)"
            + "Lnet/minecraft/client/renderer/RenderType;",
        at = @At("STORE")
    )
    private ResourceLocation neraJadis$greyEntityTexture(ResourceLocation texture) {
        // Whatever texture the local is set to passes through here, and the returned one is what
        // getRenderType builds its render type from.
        return TimeDeprivationRayClientState.textureForActiveEntity(texture);
    }

    // The renderer may get a rescaled partial tick; a slowed entity's animation steps from the frame's own.
    @Unique
    private static float neraJadis$animationPartialTick(LivingEntity entity, float partialTick) {
        // Example: an entity that is not slowed, rendered at 0.4, gets 0.4 back; a slowed one gets
        // currentRenderPartialTick, whatever was passed in.
        return TimeDeprivationRayClientState.isEntityTimeSlowed(entity)
            ? TimeDeprivationRayClientState.currentRenderPartialTick()
            : partialTick;
    }
}
