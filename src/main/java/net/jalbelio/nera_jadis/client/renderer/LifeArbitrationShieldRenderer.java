/*
 * Renders the life arbitration shield entity through GeckoLib, using its model with a glow layer
 * added on top.
 */
package net.jalbelio.nera_jadis.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.jalbelio.nera_jadis.client.model.LifeArbitrationShieldModel;
import net.jalbelio.nera_jadis.entity.LifeArbitrationShieldEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class LifeArbitrationShieldRenderer extends GeoEntityRenderer<LifeArbitrationShieldEntity> {
	public LifeArbitrationShieldRenderer(EntityRendererProvider.Context context) {
		super(context, new LifeArbitrationShieldModel());
		this.addRenderLayer(new LifeArbitrationShieldGlowLayer(this));
		// A zero shadow radius stops the ground shadow from being drawn under the entity.
		this.shadowRadius = 0.0F;
	}
}
