/*
 * Renders the judgment sword item through GeckoLib with JudgmentModel, a JudgmentGlowLayer drawn
 * on top, and alternate GUI lighting.
 */
package net.jalbelio.nera_jadis.client.renderer;

import net.jalbelio.nera_jadis.client.model.JudgmentModel;
import net.jalbelio.nera_jadis.item.JudgmentSwordItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class JudgmentItemRenderer extends GeoItemRenderer<JudgmentSwordItem> {
	public JudgmentItemRenderer() {
		super(new JudgmentModel());
		addRenderLayer(new JudgmentGlowLayer(this));
		useAlternateGuiLighting();
	}
}
