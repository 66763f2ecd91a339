/*
 * Renders the sky spear charge effect entity through GeckoLib, using its model with a glow layer
 * added on top.
 */
package net.jalbelio.nera_jadis.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.jalbelio.nera_jadis.client.model.SkySpearChargeEffectModel;
import net.jalbelio.nera_jadis.entity.SkySpearChargeEffectEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class SkySpearChargeEffectRenderer extends GeoEntityRenderer<SkySpearChargeEffectEntity> {
	public SkySpearChargeEffectRenderer(EntityRendererProvider.Context context) {
		super(context, new SkySpearChargeEffectModel());
		this.addRenderLayer(new SkySpearChargeEffectGlowLayer(this));
		// A zero shadow radius stops the ground shadow from being drawn under the effect.
		this.shadowRadius = 0.0F;
	}
}
