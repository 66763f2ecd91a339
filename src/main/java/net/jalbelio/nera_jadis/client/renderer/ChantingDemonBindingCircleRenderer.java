/*
 * Renders the Chanting Demon binding circle entity as a GeckoLib model with no shadow and no
 * rotation applied. It draws at full emissive brightness through eyes().
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.model.ChantingDemonBindingCircleModel;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingCircleEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the binding circle. The circle is not rotated, so there is no orientation to apply.
 */
public final class ChantingDemonBindingCircleRenderer extends GeoEntityRenderer<ChantingDemonBindingCircleEntity> {
    /**
     * shadowRadius 0 stops the entity from casting a shadow.
     */
    public ChantingDemonBindingCircleRenderer(EntityRendererProvider.Context context) {
        super(context, new ChantingDemonBindingCircleModel());
        this.shadowRadius = 0.0F;
    }

    /**
     * The empty body replaces GeckoLib's default entity rotations, so yaw changes on the entity do
     * not turn the circle.
     */
    @Override
    protected void applyRotations(ChantingDemonBindingCircleEntity animatable, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // No rotation: the model is drawn as authored.
    }

    @Override
    public RenderType getRenderType(ChantingDemonBindingCircleEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // Emissive render type: the circle appears at full brightness whatever the world light.
        return RenderType.eyes(texture);
    }
}
