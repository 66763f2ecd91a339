/*
 * Renders the friend block item with GeckoLib and FriendModel, with alternate GUI lighting. Before
 * each draw it adds an extra pose adjustment chosen by display context. The render is wrapped in
 * push and pop, so that adjustment never reaches the caller's pose stack.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.jalbelio.nera_jadis.client.model.FriendModel;
import net.jalbelio.nera_jadis.item.FriendBlockItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class FriendItemRenderer extends GeoItemRenderer<FriendBlockItem> {
	public FriendItemRenderer() {
		super(new FriendModel<>());
		useAlternateGuiLighting();
	}

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
							 MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		poseStack.pushPose();
		applyDisplayTransform(context, poseStack);
		super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
		poseStack.popPose();
	}

	/**
	 * Each case translates first, then rotates, then scales, so the scale also applies to all
	 * later model geometry. The left-hand and right-hand cases mirror each other by flipping the X
	 * offset and the yaw sign: first person uses ±0.08 and ∓18°, third person uses ±0.04 and ∓15°.
	 * The third-person scale of 1.0 leaves size unchanged. Any context not listed, such as HEAD or
	 * NONE, only gets a 1.1 scale. In GUI, the 1.65 scale enlarges the model after it has been
	 * turned -28° in yaw and 18° in pitch.
	 */
	private static void applyDisplayTransform(ItemDisplayContext context, PoseStack poseStack) {
		switch (context) {
			case GUI -> {
				poseStack.translate(0.0, -0.08, 0.0);
				poseStack.mulPose(Axis.YP.rotationDegrees(-28.0F));
				poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
				poseStack.scale(1.65F, 1.65F, 1.65F);
			}
			case GROUND -> {
				poseStack.translate(0.0, -0.02, 0.0);
				poseStack.scale(0.8F, 0.8F, 0.8F);
			}
			case FIXED -> {
				poseStack.mulPose(Axis.YP.rotationDegrees(-20.0F));
				poseStack.scale(1.35F, 1.35F, 1.35F);
			}
			case FIRST_PERSON_LEFT_HAND -> {
				poseStack.translate(-0.08, -0.12, 0.04);
				poseStack.mulPose(Axis.YP.rotationDegrees(18.0F));
				poseStack.scale(1.2F, 1.2F, 1.2F);
			}
			case FIRST_PERSON_RIGHT_HAND -> {
				poseStack.translate(0.08, -0.12, 0.04);
				poseStack.mulPose(Axis.YP.rotationDegrees(-18.0F));
				poseStack.scale(1.2F, 1.2F, 1.2F);
			}
			case THIRD_PERSON_LEFT_HAND -> {
				poseStack.translate(-0.04, -0.08, 0.0);
				poseStack.mulPose(Axis.YP.rotationDegrees(15.0F));
				poseStack.scale(1.0F, 1.0F, 1.0F);
			}
			case THIRD_PERSON_RIGHT_HAND -> {
				poseStack.translate(0.04, -0.08, 0.0);
				poseStack.mulPose(Axis.YP.rotationDegrees(-15.0F));
				poseStack.scale(1.0F, 1.0F, 1.0F);
			}
			default -> poseStack.scale(1.1F, 1.1F, 1.1F);
		}
	}
}
