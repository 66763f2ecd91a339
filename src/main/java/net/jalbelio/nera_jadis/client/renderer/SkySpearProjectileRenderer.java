/*
 * Draws a flying sky spear as the ordinary sky spear item model instead of an entity model. Each
 * frame render rotates a pushed pose to the projectile's yaw and pitch, draws the one cached item
 * stack, pops the pose and lets the base renderer finish.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.jalbelio.nera_jadis.entity.SkySpearProjectileEntity;
import net.jalbelio.nera_jadis.registry.ModItems;

/**
 * Draws the thrown sky spear as its item, the blade along the projectile's direction of travel.
 */
public final class SkySpearProjectileRenderer extends EntityRenderer<SkySpearProjectileEntity> {
	/**
	 * Returned only to satisfy getTextureLocation; the drawing itself uses the item model's
	 * textures.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/sky_spear.png");

	private final ItemRenderer itemRenderer;
	/**
	 * Built once in the constructor and reused for every projectile and frame, so the item
	 * registry must be filled before this renderer is created.
	 */
	private final ItemStack spearStack;

	public SkySpearProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
		this.spearStack = new ItemStack(ModItems.SKY_SPEAR.get());
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(SkySpearProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// The pose is popped before super.render, so the spear rotations do not reach what the
		// base renderer draws.
		poseStack.pushPose();
		// Yaw turns +Z towards +X and pitch lifts it, as the projectile faces its flight; the item's +Y follows it.
		poseStack.mulPose(Axis.YP.rotationDegrees(entity.getYRot()));
		// With an X rotation of 0 this is a quarter turn about X, which takes the item's +Y onto
		// +Z before the yaw turns it; an X rotation of 90 gives no turn about X.
		poseStack.mulPose(Axis.XP.rotationDegrees(90.0F - entity.getXRot()));
		// NONE applies no display transform; the entity id seeds the item render so each
		// projectile draws the same way every frame.
		this.itemRenderer.renderStatic(this.spearStack, ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY,
				poseStack, bufferSource, entity.level(), entity.getId());
		poseStack.popPose();
		// The base renderer adds the name tag when one is shown.
		super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(SkySpearProjectileEntity entity) {
		return TEXTURE;
	}
}
