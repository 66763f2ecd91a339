// Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer: a model plus render layers run in order.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<T, M>> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    @Override
    public M getModel() {
        return model;
    }

    /** The entity's age in ticks for its animation. */
    protected float getBob(T entity, float partialTick) {
        return entity.tickCount + partialTick;
    }

    /** The render type of the entity's texture, or null when it is neither visible, see-through nor glowing. */
    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = getTextureLocation(entity);
        // All three cases give entityCutoutNoCull here; the game uses the model's render type, a
        // translucent type or an outline type.
        return bodyVisible || translucent || glowing ? RenderType.entityCutoutNoCull(texture) : null;
    }

    /** Poses the model from the entity and runs every layer; nothing is drawn. */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        float ageInTicks = getBob(entity, partialTick);
        float netHeadYaw = entity.getYHeadRot() - entity.getYRot();
        float headPitch = entity.getXRot();
        // Limb swing and its amount stay zero, so walking poses never show, unlike the game.
        model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, netHeadYaw, headPitch);
        poseStack.pushPose();
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, bufferSource, packedLight, entity, 0.0F, 0.0F, partialTick, ageInTicks,
                netHeadYaw, headPitch);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
