// Stand-in for yesman.epicfight.client.renderer.patched.layer.PatchedLayer: a layer Epic Fight draws in place of a vanilla one.
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** R is the vanilla layer this one replaces (null when there is none). */
public abstract class PatchedLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M, R> {
    protected abstract void renderLayer(T entityPatch, E entity, R vanillaLayer, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot,
            float partialTicks);
}
