package net.jalbelio.nera_jadis.client.renderer;

import net.jalbelio.nera_jadis.client.model.DemonicAccessoryModel;
import net.jalbelio.nera_jadis.item.DemonicAccessoryItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * GeckoLib armour renderer for the demonic accessories, driven by {@link ChantingDemonAccessoryLayer}.
 */
public final class DemonicAccessoryRenderer extends GeoArmorRenderer<DemonicAccessoryItem> {
	public DemonicAccessoryRenderer() {
		super(new DemonicAccessoryModel());
	}
}
