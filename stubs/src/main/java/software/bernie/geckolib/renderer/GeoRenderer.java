// Stand-in for software.bernie.geckolib.renderer.GeoRenderer: the render steps shared by every GeckoLib renderer.
package software.bernie.geckolib.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * A frame runs: bake the model, preRender, actuallyRender (animations, then each bone and its layers'
 * renderForBone), the layers' render, postRender. Nothing is drawn: renderCubesOfBone does nothing; what the
 * steps change (bone poses and visibility, controller state) is kept.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    /** The animatable of the frame being rendered. */
    T getAnimatable();

    List<GeoRenderLayer<T>> getRenderLayers();

    /** The id of the animation instance the frame animates. */
    long getInstanceId(T animatable);

    default ResourceLocation getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable, this);
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        return getGeoModel().getRenderType(animatable, texture);
    }

    /** The state the controllers' handlers see; renderers add their data (entity, stack...). */
    default AnimationState<T> createAnimationState(T animatable, float partialTick) {
        return new AnimationState<>(animatable, partialTick);
    }

    /** The tick the animations are at in this frame. */
    default double getAnimationTick(T animatable, float partialTick) {
        return animatable.getTick(animatable) + partialTick;
    }

    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource,
            RenderType renderType, VertexConsumer buffer, float yaw, float partialTick,
            int packedLight) {
        poseStack.pushPose();
        int packedOverlay = OverlayTexture.NO_OVERLAY;
        int colour = 0xFFFFFFFF;
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable, this));
        if (renderType == null) {
            renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        }
        if (buffer == null && renderType != null && bufferSource != null) {
            buffer = bufferSource.getBuffer(renderType);
        }
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight,
                packedOverlay, colour);
        applyRenderLayers(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                packedOverlay);
        postRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /** Renders the model again with another render type (for glow layers); the animations are not run again. */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
            int packedOverlay, int colour) {
        poseStack.pushPose();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight,
                packedOverlay, colour);
        postRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /** Hook before rendering (bone visibility and the like). */
    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
            int colour) {
    }

    /** Runs the animations (not on a re-render), then goes through the bone tree. */
    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) {
            AnimationState<T> animationState = createAnimationState(animatable, partialTick);
            double tick = getAnimationTick(animatable, partialTick);
            animationState.setData(DataTickets.TICK, tick);
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), animationState, tick);
        }
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
    }

    /** A bone's cubes, its layers' renderForBone (not on a re-render), then its children unless it is hidden. */
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        if (!bone.isHidden()) {
            renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        }
        if (!isReRender) {
            for (GeoRenderLayer<T> layer : getRenderLayers()) {
                layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                        packedLight, packedOverlay);
            }
        }
        if (!bone.isHidden()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                        partialTick, packedLight, packedOverlay, colour);
            }
        }
        poseStack.popPose();
    }

    /** Drawing: the stand-in draws nothing. */
    default void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
            int packedOverlay, int colour) {
    }

    default void applyRenderLayers(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
            int packedLight, int packedOverlay) {
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                    packedOverlay);
        }
    }

    /** Hook after rendering. */
    default void postRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
            int colour) {
    }
}
