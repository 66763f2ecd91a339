// Stand-in for yesman.epicfight.client.events.engine.RenderEngine: Epic Fight's client render registry.
package yesman.epicfight.client.events.engine;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.client.renderer.FirstPersonRenderer;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;

public final class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();

    private final FirstPersonRenderer firstPersonRenderer = new FirstPersonRenderer();
    private final RenderItemBase itemRenderer = new RenderItemBase();

    private RenderEngine() {
    }

    public static RenderEngine getInstance() {
        return INSTANCE;
    }

    public FirstPersonRenderer getFirstPersonRenderer() {
        return this.firstPersonRenderer;
    }

    /** The held-item renderer; the stand-in has one for every item. */
    public RenderItemBase getItemRenderer(ItemStack stack) {
        return this.itemRenderer;
    }
}
