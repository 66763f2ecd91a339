/*
 * Adds emissive glow passes to Epic Fight's animated player rendering. register installs a
 * listener that adds an armor glow layer and an item-in-hand layer to the third-person player
 * renderer, and an armor glow layer to the first-person renderer. Each layer first calls its
 * superclass so the normal armor or held items draw. It then draws extra full-bright passes with
 * the same armature poses, so the glow follows the animated body. Armor glow redraws the
 * superclass's cached armor mesh with one shared glow mask texture, while held glow redraws item
 * stacks with different custom model data.
 */
package net.jalbelio.nera_jadis.compat.epicfight;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.jalbelio.nera_jadis.client.FateBondClientState;
import net.jalbelio.nera_jadis.item.FateBondItem;
import net.jalbelio.nera_jadis.item.JudgmentSkillArmorItem;
import net.jalbelio.nera_jadis.registry.ModItems;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.FirstPersonRenderer;
import yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer;
import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class EpicFightClientCompat {
	/**
	 * One texture serves every Judgment armor slot; it is drawn with the eyes render type, which
	 * renders it lit whatever the world light.
	 */
	private static final ResourceLocation ARMOR_GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/armor/judgment_skill_armor_glowmask.png");
	private EpicFightClientCompat() {}

	/**
	 * The layers are added inside the listener, when Epic Fight fires MODIFY_PATCHED_ENTITY, not
	 * when this method runs.
	 */
	public static void register() {
		EpicFightClientEventHooks.Registry.MODIFY_PATCHED_ENTITY.registerEvent(event -> {
			// Fetched inside the listener and passed to both armor layers' superclass constructor.
			var modelManager = Minecraft.getInstance().getModelManager();
			PatchedEntityRenderer patchedRenderer = event.get(EntityType.PLAYER);
			// A null renderer or one of another type fails instanceof, so the third-person layers
			// are skipped.
			if (patchedRenderer instanceof PPlayerRenderer playerRenderer) {
				// The layers are keyed by the vanilla layer class they accompany; false means
				// third person, so all armor slots are glowed.
				playerRenderer.addPatchedLayerAlways(HumanoidArmorLayer.class, new JudgmentArmorLayer<>(Meshes.BIPED, false, modelManager));
				playerRenderer.addPatchedLayerAlways(PlayerItemInHandLayer.class, new BraceletItemInHandLayer());
			}
			// The first-person renderer may be null; then only the third-person layers exist.
			FirstPersonRenderer firstPersonRenderer = RenderEngine.getInstance().getFirstPersonRenderer();
			if (firstPersonRenderer != null) {
				// true makes this layer glow the chest slot only; see the slot loop in
				// renderLayer.
				firstPersonRenderer.addPatchedLayerAlways(HumanoidArmorLayer.class, new JudgmentArmorLayer<>(Meshes.BIPED, true, modelManager));
			}
		});
	}

	/**
	 * Draws held items through the superclass, then adds glow overlays for Fate Bond items with
	 * the glow flag set. For a fused host it also draws a blue bond in the main hand and a red
	 * bond in the off hand that the player does not hold.
	 */
	private static final class BraceletItemInHandLayer extends PatchedItemInHandLayer<AbstractClientPlayer, AbstractClientPlayerPatch<AbstractClientPlayer>, PlayerModel<AbstractClientPlayer>> {
		@Override
		protected void renderLayer(AbstractClientPlayerPatch<AbstractClientPlayer> entityPatch, AbstractClientPlayer player,
				RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> vanillaLayer, PoseStack poseStack, MultiBufferSource buffer,
				int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks) {
			// The superclass runs first so each overlay draws after the normal item, on top of it.
			super.renderLayer(entityPatch, player, vanillaLayer, poseStack, buffer, packedLight, poses, bob, yRot, xRot, partialTicks);
			renderHeldGlow(entityPatch, player.getMainHandItem(), InteractionHand.MAIN_HAND, poses, buffer, poseStack, partialTicks);
			renderHeldGlow(entityPatch, player.getOffhandItem(), InteractionHand.OFF_HAND, poses, buffer, poseStack, partialTicks);
			// Fresh virtual stacks are built on every render call and never enter the inventory.
			if (FateBondClientState.isFusedHost(player.getId())) {
				renderVirtualBracelet(entityPatch, new ItemStack(ModItems.BLUE_BOND.get()), InteractionHand.MAIN_HAND, poses, buffer, poseStack, partialTicks);
				renderVirtualBracelet(entityPatch, new ItemStack(ModItems.RED_BOND.get()), InteractionHand.OFF_HAND, poses, buffer, poseStack, partialTicks);
			}
		}

		private static void renderHeldGlow(AbstractClientPlayerPatch<AbstractClientPlayer> entityPatch, ItemStack stack, InteractionHand hand,
				OpenMatrix4f[] poses, MultiBufferSource buffer, PoseStack poseStack, float partialTicks) {
			// Other items, and Fate Bond items without the glow flag, get no extra pass; the held
			// stack itself is never changed, because glowOverlay works on a copy.
			if (!(stack.getItem() instanceof FateBondItem) || !FateBondItem.isSkillGlowing(stack)) return;
			renderItem(entityPatch, glowOverlay(stack), hand, poses, buffer, poseStack, LightTexture.FULL_BRIGHT, partialTicks);
		}

		private static void renderVirtualBracelet(AbstractClientPlayerPatch<AbstractClientPlayer> entityPatch, ItemStack stack,
				InteractionHand hand, OpenMatrix4f[] poses, MultiBufferSource buffer, PoseStack poseStack, float partialTicks) {
			// The virtual stack gets the glow flag and model data 3 for its base draw; glowOverlay
			// then copies it with model data 2 for the second draw, and both draw at full
			// brightness.
			FateBondItem.setSkillGlowing(stack, true);
			stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(3));
			renderItem(entityPatch, stack, hand, poses, buffer, poseStack, LightTexture.FULL_BRIGHT, partialTicks);
			renderItem(entityPatch, glowOverlay(stack), hand, poses, buffer, poseStack, LightTexture.FULL_BRIGHT, partialTicks);
		}

		private static void renderItem(AbstractClientPlayerPatch<AbstractClientPlayer> entityPatch, ItemStack stack, InteractionHand hand,
				OpenMatrix4f[] poses, MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
			// Epic Fight picks the item renderer for this stack and receives the same poses as the
			// body.
			RenderEngine.getInstance().getItemRenderer(stack)
					.renderItemInHand(stack, entityPatch, hand, poses, buffer, poseStack, packedLight, partialTicks);
		}

		/**
		 * Copies the stack so the source, possibly the player's real held item, keeps its own
		 * model data; only the copy gets value 2.
		 */
		private static ItemStack glowOverlay(ItemStack source) {
			ItemStack overlay = source.copy();
			overlay.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(2));
			return overlay;
		}
	}

	/**
	 * After the normal wearable armor layer, redraws the cached mesh of each Judgment armor piece
	 * with the glow mask texture.
	 */
	private static final class JudgmentArmorLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends HumanoidModel<E>,
			AM extends HumanoidMesh> extends WearableItemLayer<E, T, M, AM> {
		/**
		 * Kept so renderLayer can limit first-person glow to the chest slot.
		 */
		private final boolean firstPersonModel;

		private JudgmentArmorLayer(AssetAccessor<AM> meshProvider, boolean firstPersonModel, ModelManager modelManager) {
			super(meshProvider, firstPersonModel, modelManager);
			this.firstPersonModel = firstPersonModel;
		}

		@Override
		public void renderLayer(T entityPatch, E livingEntity, @Nullable HumanoidArmorLayer<E, M, M> vanillaLayer,
				PoseStack poseStack, MultiBufferSource buffer,
				int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks) {
			// Regular armor draws first, so the glow pass lands over it.
			super.renderLayer(entityPatch, livingEntity, vanillaLayer, poseStack, buffer, packedLight, poses, bob, yRot, xRot, partialTicks);

			for (EquipmentSlot slot : EquipmentSlot.values()) {
				if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
				// In first person only the chest is glowed; with a full Judgment set worn, this
				// loop makes one draw instead of four.
				if (firstPersonModel && slot != EquipmentSlot.CHEST) continue;
				ItemStack stack = livingEntity.getItemBySlot(slot);
				if (!(stack.getItem() instanceof JudgmentSkillArmorItem)) continue;

				// If no mesh is cached for this item, the piece is skipped rather than drawn.
				SkinnedMesh armorMesh = getCachedModel(stack.getItem());
				if (armorMesh == null) continue;

				// White color at alpha 1, no hurt overlay, and the entity's armature and poses, so
				// the glow bends with the animated armor.
				armorMesh.draw(poseStack, buffer, RenderType.eyes(ARMOR_GLOW_TEXTURE), LightTexture.FULL_BRIGHT, 1.0F, 1.0F, 1.0F, 1.0F,
						OverlayTexture.NO_OVERLAY, entityPatch.getArmature(), poses);
			}
		}
	}
}
