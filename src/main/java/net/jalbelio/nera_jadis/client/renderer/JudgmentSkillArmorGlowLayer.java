/*
 * Adds an emissive glowmask pass to the judgment skill armor, bone by bone. The item renderer and
 * the worn renderer both use this same layer.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.JudgmentSkillArmorItem;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class JudgmentSkillArmorGlowLayer extends GeoRenderLayer<JudgmentSkillArmorItem> {
	private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis",
			"textures/armor/judgment_skill_armor_glowmask.png");

	public JudgmentSkillArmorGlowLayer(GeoRenderer<JudgmentSkillArmorItem> renderer) {
		super(renderer);
	}

	@Override
	public void renderForBone(PoseStack poseStack, JudgmentSkillArmorItem animatable, GeoBone bone, RenderType renderType,
			MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
		// Hidden bones are skipped, so the glow only appears on bones the base pass actually
		// draws, such as the current slot's bones in the item renderer.
		if (bone.isHidden()) {
			return;
		}
		RenderType glowRenderType = RenderType.eyes(GLOW_TEXTURE);
		// Draws the bone's cubes again into the eyes buffer at full brightness, untinted.
		this.getRenderer().renderCubesOfBone(poseStack, bone, bufferSource.getBuffer(glowRenderType), LightTexture.FULL_BRIGHT, packedOverlay, -1);
		// Fetching the base type's buffer again makes it the active one for the bones that follow,
		// since fetching the glow buffer switched away from it.
		bufferSource.getBuffer(renderType);
	}
}
