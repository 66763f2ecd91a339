// Stand-in for yesman.epicfight.api.client.model.SkinnedMesh: a mesh drawn posed by an armature.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class SkinnedMesh {
    /** Drawing: the stand-in draws nothing. */
    public void draw(PoseStack poseStack, MultiBufferSource bufferSource, RenderType renderType, int packedLight,
            float red, float green, float blue, float alpha, int overlay, Armature armature, OpenMatrix4f[] poses) {
    }
}
