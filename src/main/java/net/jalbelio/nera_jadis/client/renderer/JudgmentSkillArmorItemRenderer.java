/*
 * Renders judgment skill armor pieces as items through GeckoLib, using the same model and glow
 * layer as the worn armor. In the GUI context nothing is drawn at all. Other contexts get a small
 * pose adjustment, then the standard GeckoLib item render. During that render, preRender hides
 * every armor bone except those for the item's slot. That way one shared model shows just a
 * helmet, chestplate, leggings or boots.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.jalbelio.nera_jadis.client.model.JudgmentSkillArmorModel;
import net.jalbelio.nera_jadis.item.JudgmentSkillArmorItem;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class JudgmentSkillArmorItemRenderer extends GeoItemRenderer<JudgmentSkillArmorItem> {
	public JudgmentSkillArmorItemRenderer() {
		super(new JudgmentSkillArmorModel());
		addRenderLayer(new JudgmentSkillArmorGlowLayer(this));
		useAlternateGuiLighting();
	}

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		// The early return comes before pushPose, so there is no pose state to undo.
		if (context == ItemDisplayContext.GUI) {
			return;
		}
		poseStack.pushPose();
		// The cast requires that the stack's item is a JudgmentSkillArmorItem.
		applyDisplayTransform(context, ((JudgmentSkillArmorItem) stack.getItem()).getType(), poseStack);
		super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
		poseStack.popPose();
	}

	@Override
	public void preRender(PoseStack poseStack, JudgmentSkillArmorItem animatable, BakedGeoModel model,
			@Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
			float partialTick, int packedLight, int packedOverlay, int colour) {
		// Show only the bones for the current slot.
		setVisible(model, "armorHead", animatable.getType() == ArmorItem.Type.HELMET);
		// A chestplate shows the body and both arm bones, leggings show both leg bones, and boots
		// show both boot bones. With BOOTS, for example, only armorRightBoot and armorLeftBoot
		// stay visible and the six other bones are hidden.
		boolean isChestplate = animatable.getType() == ArmorItem.Type.CHESTPLATE;
		setVisible(model, "armorBody", isChestplate);
		setVisible(model, "armorLeftArm", isChestplate);
		setVisible(model, "armorRightArm", isChestplate);
		boolean isLeggings = animatable.getType() == ArmorItem.Type.LEGGINGS;
		setVisible(model, "armorRightLeg", isLeggings);
		setVisible(model, "armorLeftLeg", isLeggings);
		boolean isBoots = animatable.getType() == ArmorItem.Type.BOOTS;
		setVisible(model, "armorRightBoot", isBoots);
		setVisible(model, "armorLeftBoot", isBoots);
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
				packedLight, packedOverlay, colour);
	}

	/**
	 * A bone name missing from the model is ignored through the empty Optional, so no error is
	 * raised.
	 */
	private static void setVisible(BakedGeoModel model, String boneName, boolean visible) {
		model.getBone(boneName).ifPresent(bone -> bone.setHidden(!visible));
	}

	/**
	 * GROUND shrinks the model to 0.75. FIXED turns it -22° in yaw, then scales it by 1.1. Every
	 * other context keeps the pose unchanged.
	 */
	private static void applyDisplayTransform(ItemDisplayContext context, ArmorItem.Type type, PoseStack poseStack) {
		if (context == ItemDisplayContext.GROUND) {
			poseStack.scale(0.75F, 0.75F, 0.75F);
		} else if (context == ItemDisplayContext.FIXED) {
			poseStack.mulPose(Axis.YP.rotationDegrees(-22.0F));
			poseStack.scale(1.1F, 1.1F, 1.1F);
		}
	}
}
