package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.model.ChantingDemonSlashModel;
import net.jalbelio.nera_jadis.entity.ChantingDemonSlashEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for a single chanting demon slash, oriented by the entity's rotation and slash roll.
 */
public final class ChantingDemonSlashRenderer extends GeoEntityRenderer<ChantingDemonSlashEntity> {
    public ChantingDemonSlashRenderer(EntityRendererProvider.Context context) {
        super(context, new ChantingDemonSlashModel());
        // No ground shadow under the slash.
        this.shadowRadius = 0.0F;
    }

    @Override
    protected void applyRotations(ChantingDemonSlashEntity animatable, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // Turn to the entity's yaw, lean with its pitch and roll the blade by the slash roll.
        poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getXRot()));
        // Applied after yaw and pitch in the stack, so in model space the roll turns the blade
        // about its own Z axis before it is aimed.
        poseStack.mulPose(Axis.ZP.rotationDegrees(-animatable.getSlashRoll()));
        // Flip the model a half turn about X, then offset it in model space.
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        // Comes after the flip, so the offset is in the flipped frame: -0.625 on Y and -0.125 on
        // Z, in blocks.
        poseStack.translate(0.0, -0.625, -0.125);
    }

    @Override
    public RenderType getRenderType(ChantingDemonSlashEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // eyes() draws at full emissive brightness.
        return RenderType.eyes(texture);
    }
}
