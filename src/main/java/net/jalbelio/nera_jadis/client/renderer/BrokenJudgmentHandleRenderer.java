package net.jalbelio.nera_jadis.client.renderer;

import net.jalbelio.nera_jadis.client.model.BrokenJudgmentHandleModel;
import net.jalbelio.nera_jadis.item.BrokenJudgmentHandleItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for the Broken Judgment handle item, with a glow layer on top.
 */
public final class BrokenJudgmentHandleRenderer extends GeoItemRenderer<BrokenJudgmentHandleItem> {
    public BrokenJudgmentHandleRenderer() {
        super(new BrokenJudgmentHandleModel());
        // The layer takes this renderer, so it can only be added once super() has set the model.
        addRenderLayer(new BrokenJudgmentGlowLayer(this));
        useAlternateGuiLighting();
    }
}
