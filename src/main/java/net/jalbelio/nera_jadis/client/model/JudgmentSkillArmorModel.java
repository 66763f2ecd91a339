/*
 * Supplies GeckoLib with the geometry, texture and animation locations for the armor item, all
 * under the nera_jadis namespace. The lookup that also receives the renderer chooses a separate
 * wide geometry when an armor renderer is drawing the piece on a client player whose skin uses the
 * wide arm model. In every other case it returns the same default geometry as the single-argument
 * lookup, so the texture and animation are shared by both geometries.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.JudgmentSkillArmorItem;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;

public final class JudgmentSkillArmorModel extends GeoModel<JudgmentSkillArmorItem> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/judgment_skill_armor.geo.json");
	private static final ResourceLocation WIDE_MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/judgment_skill_armor_wide.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/armor/judgment_skill_armor.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/judgment_skill_armor.animation.json");

	@Override
	public ResourceLocation getModelResource(JudgmentSkillArmorItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getModelResource(JudgmentSkillArmorItem animatable, @Nullable GeoRenderer<JudgmentSkillArmorItem> renderer) {
		// All three checks must pass to get WIDE_MODEL: a null or non-armor renderer, a wearer
		// that is not a client player, or a player whose skin model is anything other than WIDE
		// each fall through to MODEL.
		if (renderer instanceof GeoArmorRenderer<?> armorRenderer && armorRenderer.getCurrentEntity() instanceof AbstractClientPlayer player && player.getSkin().model() == PlayerSkin.Model.WIDE) {
			return WIDE_MODEL;
		}
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(JudgmentSkillArmorItem animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(JudgmentSkillArmorItem animatable) {
		return ANIMATION;
	}
}
