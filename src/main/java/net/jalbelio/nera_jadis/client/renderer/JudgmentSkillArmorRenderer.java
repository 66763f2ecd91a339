/*
 * Renders worn judgment skill armor through GeckoLib's armor renderer, with the same model and
 * glowmask layer that the item renderer uses.
 */
package net.jalbelio.nera_jadis.client.renderer;

import net.jalbelio.nera_jadis.client.model.JudgmentSkillArmorModel;
import net.jalbelio.nera_jadis.item.JudgmentSkillArmorItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public final class JudgmentSkillArmorRenderer extends GeoArmorRenderer<JudgmentSkillArmorItem> {
	public JudgmentSkillArmorRenderer() {
		super(new JudgmentSkillArmorModel());
		addRenderLayer(new JudgmentSkillArmorGlowLayer(this));
	}
}
