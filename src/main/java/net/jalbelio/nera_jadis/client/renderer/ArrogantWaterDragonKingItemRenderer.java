package net.jalbelio.nera_jadis.client.renderer;

import net.jalbelio.nera_jadis.client.model.ArrogantWaterDragonKingModel;
import net.jalbelio.nera_jadis.item.ArrogantWaterDragonKingItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for the Arrogant Water Dragon King item, with an emissive glow layer on top.
 */
public final class ArrogantWaterDragonKingItemRenderer extends GeoItemRenderer<ArrogantWaterDragonKingItem> {
    public ArrogantWaterDragonKingItemRenderer() {
        super(new ArrogantWaterDragonKingModel());
        // Render layers draw after the base model, so the glow always lands on top of it.
        addRenderLayer(new ArrogantWaterDragonKingGlowLayer(this));
        useAlternateGuiLighting();
    }
}
