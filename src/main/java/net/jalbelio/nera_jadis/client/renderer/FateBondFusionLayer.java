/*
 * Draws extra fate-bond visuals on a player model after the base player render. For each hand
 * holding a FateBondItem whose skill glow is set, it draws a full-bright overlay copy of that
 * stack at the hand. When the client state reports the player as a fused host, it also draws a
 * blue bond on the main arm and a red bond on the other arm as bracelets. Each bracelet is drawn
 * twice: a worn variant lit by the world, then a glow overlay. Variants are picked by setting
 * custom model data on copies of the stack: 3 for worn, 2 for glow. Both paths use
 * applyBraceletHandTransform, so held glows and bracelets share one wrist placement.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.jalbelio.nera_jadis.client.FateBondClientState;
import net.jalbelio.nera_jadis.item.FateBondItem;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class FateBondFusionLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	public FateBondFusionLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// Invisible or fusion-hidden players get neither the held-item glow nor the bracelets, so
		// this check has to come before both.
		if (player.isInvisible() || FateBondClientState.isFusionHidden(player.getId())) {
			return;
		}
		renderHeldGlow(player, player.getMainHandItem(), player.getMainArm(), poseStack, bufferSource);
		// The off hand is always the arm opposite the main arm, so a left-handed player gets the
		// off-hand glow on the right arm.
		renderHeldGlow(player, player.getOffhandItem(), player.getMainArm().getOpposite(), poseStack, bufferSource);

		if (!FateBondClientState.isFusedHost(player.getId())) {
			return;
		}

		// The bracelets are new stacks rather than the player's items, so they still show when the
		// hands hold anything else or nothing.
		ItemStack blueBond = new ItemStack(ModItems.BLUE_BOND.get());
		ItemStack redBond = new ItemStack(ModItems.RED_BOND.get());
		FateBondItem.setSkillGlowing(blueBond, true);
		FateBondItem.setSkillGlowing(redBond, true);
		renderBracelet(player, blueBond, player.getMainArm(), poseStack, bufferSource, packedLight);
		renderBracelet(player, redBond, player.getMainArm().getOpposite(), poseStack, bufferSource, packedLight);
	}

	private void renderBracelet(AbstractClientPlayer player, ItemStack stack, HumanoidArm arm, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// Push and pop keep the hand translation local, so the second bracelet starts again from
		// the parent's unchanged pose.
		poseStack.pushPose();
		this.getParentModel().translateToHand(arm, poseStack);
		applyBraceletHandTransform(poseStack, arm);
		boolean left = arm == HumanoidArm.LEFT;
		ItemInHandRenderer itemInHandRenderer = Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer();
		ItemStack worn = stack.copy();
		worn.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(3));
		itemInHandRenderer.renderItem(player, worn,
				left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
				left, poseStack, bufferSource, packedLight);
		// The overlay is drawn at the same pose as the worn model, with full-bright light, so it
		// stays lit whatever the world light is.
		itemInHandRenderer.renderItem(player, glowOverlay(stack),
				left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
				left, poseStack, bufferSource, LightTexture.FULL_BRIGHT);
		poseStack.popPose();
	}

	private void renderHeldGlow(AbstractClientPlayer player, ItemStack stack, HumanoidArm arm, PoseStack poseStack,
			MultiBufferSource bufferSource) {
		if (!(stack.getItem() instanceof FateBondItem) || !FateBondItem.isSkillGlowing(stack)) {
			return;
		}
		poseStack.pushPose();
		this.getParentModel().translateToHand(arm, poseStack);
		applyBraceletHandTransform(poseStack, arm);
		boolean left = arm == HumanoidArm.LEFT;
		Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer().renderItem(player,
				glowOverlay(stack),
				left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
				left, poseStack, bufferSource, LightTexture.FULL_BRIGHT);
		poseStack.popPose();
	}

	/**
	 * Copies the stack so setting model data 2 leaves the source stack's components unchanged.
	 */
	private static ItemStack glowOverlay(ItemStack source) {
		ItemStack overlay = source.copy();
		overlay.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(2));
		return overlay;
	}

	/**
	 * The steps run in order: a -90° pitch, then a 180° yaw, then a shift in the rotated frame.
	 * That shift is one pixel sideways (-1/16 = -0.0625 for the left arm, +0.0625 for the right),
	 * 0.125 on Y and -0.625 on Z.
	 */
	static void applyBraceletHandTransform(PoseStack poseStack, HumanoidArm arm) {
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
		boolean left = arm == HumanoidArm.LEFT;
		poseStack.translate((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
	}
}
