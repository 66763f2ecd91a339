/*
 * Renders the Chanting Demon binding slash as a glowing GeckoLib model with no shadow. It is
 * oriented by the yaw and pitch stored on the entity, not by the entity's own rotation.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.model.ChantingDemonBindingSlashModel;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingSlashEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class ChantingDemonBindingSlashRenderer extends GeoEntityRenderer<ChantingDemonBindingSlashEntity> {
    public ChantingDemonBindingSlashRenderer(EntityRendererProvider.Context context) {
        super(context, new ChantingDemonBindingSlashModel());
        // No shadow under the slash.
        this.shadowRadius = 0.0F;
    }

    /**
     * Replaces GeckoLib's default rotations. The rotationYaw argument is ignored.
     */
    @Override
    protected void applyRotations(ChantingDemonBindingSlashEntity animatable, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // Example: effect yaw 30 and pitch 10 rotate Y by 30, then X by -10, then Y by a fixed 90.
        // The fixed turn is applied in the already pitched frame, so it lines the model up along
        // the aimed direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getEffectYaw()));
        poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getEffectPitch()));
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
    }

    @Override
    public RenderType getRenderType(ChantingDemonBindingSlashEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // eyes() draws at full brightness, ignoring packedLight.
        return RenderType.eyes(texture);
    }
}
