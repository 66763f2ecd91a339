// Stand-in for net.minecraft.client.gui.LayeredDraw: HUD layers drawn one after another.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // Unlike Minecraft, no depth offset separates one layer from the next here.
        for (Layer layer : layers) {
            layer.render(graphics, deltaTracker);
        }
    }

    /** One HUD layer. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
