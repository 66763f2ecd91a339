/*
 * Renders the Chanting Demon attack effect entity as a glowing GeckoLib model with no shadow.
 * Before each draw it computes an animation frame from the entity's age and stores it on the
 * entity. It then turns the model to the entity's heading, lays it flat and spins it by the swing
 * angle.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalbelio.nera_jadis.client.model.ChantingDemonAttackEffectModel;
import net.jalbelio.nera_jadis.entity.ChantingDemonAttackEffectEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class ChantingDemonAttackEffectRenderer extends GeoEntityRenderer<ChantingDemonAttackEffectEntity> {
    /**
     * Animation frames advanced per game tick.
     */
    private static final float FRAMES_PER_TICK = 1.0F;
    /**
     * Highest frame index. Once the entity reaches this age, later frames hold on frame 10.
     */
    private static final int LAST_FRAME = 10;

    public ChantingDemonAttackEffectRenderer(EntityRendererProvider.Context context) {
        super(context, new ChantingDemonAttackEffectModel());
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(ChantingDemonAttackEffectEntity animatable, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Partial ticks give a smooth age, which is floored and clamped to 0..10. Example:
        // tickCount 4 with partialTick 0.6 gives floor(4.6) = frame 4, and tickCount 12 gives 10.
        int frame = Mth.clamp(Mth.floor((animatable.tickCount + partialTick) * FRAMES_PER_TICK), 0, LAST_FRAME);
        // The frame is written onto the entity before super.render, so it is already set when the
        // model is drawn.
        animatable.setRenderFrame(frame);
        super.render(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Replaces GeckoLib's default rotations. The rotationYaw argument is ignored in favour of the
     * entity's own getYRot().
     */
    @Override
    protected void applyRotations(ChantingDemonAttackEffectEntity animatable, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // Turn to the heading, lay the effect flat, then spin it by the swing angle.
        poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getYRot() + 90.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getSwingAngle()));
    }

    @Override
    public RenderType getRenderType(ChantingDemonAttackEffectEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // eyes() draws the texture at full emissive brightness, ignoring packedLight.
        return RenderType.eyes(texture);
    }
}
