// Stand-in for yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer: Epic Fight's held-item layer.
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PatchedItemInHandLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends HumanoidModel<E>>
        extends PatchedLayer<E, T, M, RenderLayer<E, M>> {
    /** Drawing the held items: the stand-in draws nothing. */
    @Override
    protected void renderLayer(T entityPatch, E entity, RenderLayer<E, M> vanillaLayer, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot,
            float partialTicks) {
    }
}
