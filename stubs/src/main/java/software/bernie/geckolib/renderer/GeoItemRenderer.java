// Stand-in for software.bernie.geckolib.renderer.GeoItemRenderer: renders an item with a GeckoLib model.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;
    protected ItemStack currentItemStack;
    protected ItemDisplayContext renderPerspective;
    protected boolean useEntityGuiLighting;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /** GUI icons are lit like entities (a lighting choice; nothing is drawn by the stand-in). */
    public GeoItemRenderer<T> useAlternateGuiLighting() {
        this.useEntityGuiLighting = true;
        return this;
    }

    public GeoItemRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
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

    public ItemStack getCurrentItemStack() {
        return this.currentItemStack;
    }

    @Override
    public long getInstanceId(T animatable) {
        return GeoItem.getId(this.currentItemStack);
    }

    @Override
    public double getAnimationTick(T animatable, float partialTick) {
        return animatable.getTick(this.currentItemStack) + partialTick;
    }

    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.animatable = (T) stack.getItem();
        this.currentItemStack = stack;
        this.renderPerspective = transformType;
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.51F, 0.5F);
        // Every display context takes this same path, GUI included. The useEntityGuiLighting flag
        // is never read, and partialTick is always passed as 0, so item animations advance only by
        // whole ticks.
        defaultRender(poseStack, this.animatable, bufferSource, null, null, 0.0F, 0.0F, packedLight);
        poseStack.popPose();
    }

    @Override
    public AnimationState<T> createAnimationState(T animatable, float partialTick) {
        AnimationState<T> state = GeoRenderer.super.createAnimationState(animatable, partialTick);
        state.setData(DataTickets.ITEMSTACK, this.currentItemStack);
        state.setData(DataTickets.ITEM_RENDER_PERSPECTIVE, this.renderPerspective);
        return state;
    }
}
