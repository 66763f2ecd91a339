/*
 * Renders the unnamed short sword item through GeckoLib with UnnamedShortSwordModel and alternate
 * GUI lighting.
 */
package net.jalbelio.nera_jadis.client.renderer;

import net.jalbelio.nera_jadis.client.model.UnnamedShortSwordModel;
import net.jalbelio.nera_jadis.item.UnnamedShortSwordItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class UnnamedShortSwordItemRenderer extends GeoItemRenderer<UnnamedShortSwordItem> {
	public UnnamedShortSwordItemRenderer() {
		super(new UnnamedShortSwordModel());
		useAlternateGuiLighting();
	}
}
