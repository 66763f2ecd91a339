/*
 * Renders the sky spear item through GeckoLib with SkySpearModel, a SkySpearGlowLayer on top, and
 * alternate GUI lighting.
 */
package net.jalbelio.nera_jadis.client.renderer;

import net.jalbelio.nera_jadis.client.model.SkySpearModel;
import net.jalbelio.nera_jadis.item.SkySpearItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class SkySpearItemRenderer extends GeoItemRenderer<SkySpearItem> {
	public SkySpearItemRenderer() {
		super(new SkySpearModel());
		addRenderLayer(new SkySpearGlowLayer(this));
		useAlternateGuiLighting();
	}
}
