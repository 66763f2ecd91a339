// Stand-in for software.bernie.geckolib.renderer.GeoBlockRenderer: renders a block entity with a GeckoLib model.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    /** A block entity has one animation instance: itself. */
    @Override
    public long getInstanceId(T animatable) {
        return System.identityHashCode(animatable);
    }

    @Override
    public void render(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        this.animatable = animatable;
        poseStack.pushPose();
        // The model is only centred on the block. GeckoLib also turns it to the block's facing,
        // but this stub never reads a facing, so every block entity renders facing the same way.
        poseStack.translate(0.5F, 0.0F, 0.5F);
        defaultRender(poseStack, animatable, bufferSource, null, null, 0.0F, partialTick, packedLight);
        poseStack.popPose();
    }
}
