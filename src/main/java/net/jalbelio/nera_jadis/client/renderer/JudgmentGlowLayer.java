/*
 * Adds a conditional emissive pass to the Judgment sword's GeckoLib model. Each frame render reads
 * the stack being drawn from JudgmentItemRenderer; only if Life Arbitration is glowing or the
 * ultimate is empowered on that stack does it redraw the baked model with a glowmask at full
 * brightness. The restricted form of the item gets its own glowmask.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.jalbelio.nera_jadis.item.JudgmentSwordItem;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Render layer: while Life Arbitration or the empowered ultimate lights the stack, re-renders Judgment at full
 * brightness with its glowmask texture.
 */
public final class JudgmentGlowLayer extends GeoRenderLayer<JudgmentSwordItem> {
	private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis",
			"textures/item/judgment_glowmask.png");
	private static final ResourceLocation RESTRICTED_GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis",
			"textures/item/restricted_judgment_glowmask.png");

	/**
	 * Kept as JudgmentItemRenderer because getCurrentItemStack is needed, which the base renderer
	 * type from getRenderer does not offer.
	 */
	private final JudgmentItemRenderer itemRenderer;

	public JudgmentGlowLayer(JudgmentItemRenderer renderer) {
		super(renderer);
		this.itemRenderer = renderer;
	}

	@Override
	public void render(PoseStack poseStack, JudgmentSwordItem animatable, BakedGeoModel bakedModel,
			@Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
			float partialTick, int packedLight, int packedOverlay) {
		ItemStack stack = this.itemRenderer.getCurrentItemStack();
		// No current stack, or neither flag set, draws nothing; either flag alone turns the glow
		// on.
		if (stack == null || !(JudgmentSwordItem.isThirdSkillGlowing(stack) || JudgmentSwordItem.isUltimateEmpowered(stack))) {
			return;
		}
		// The texture is chosen from the item, not the stack, so each restricted Judgment uses the
		// restricted glowmask.
		RenderType glowRenderType = RenderType.eyes(animatable.isRestricted() ? RESTRICTED_GLOW_TEXTURE : GLOW_TEXTURE);
		// Redrawn with full-bright light into the glow type's own buffer; -1 leaves the colour
		// untinted.
		this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glowRenderType,
				bufferSource.getBuffer(glowRenderType), partialTick, LightTexture.FULL_BRIGHT, packedOverlay, -1);
	}
}
