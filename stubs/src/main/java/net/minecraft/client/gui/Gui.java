// Stand-in for net.minecraft.client.gui.Gui: the in-game HUD; draws the registered layers and posts RenderGuiEvent.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    /** Height of the vanilla hotbar plus one status row, where the side status bars start. */
    public static final int HOTBAR_AND_STATUS_HEIGHT = 39;

    public int leftHeight = HOTBAR_AND_STATUS_HEIGHT;
    public int rightHeight = HOTBAR_AND_STATUS_HEIGHT;

    private final Minecraft minecraft;
    private final List<NamedLayer> layers = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Adds a layer drawn after the others; a layer with the same id is replaced where it is. */
    public void addLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        if (!replaceLayer(id, layer)) {
            layers.add(new NamedLayer(id, layer));
        }
    }

    private boolean replaceLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        for (int index = 0; index < layers.size(); index++) {
            if (layers.get(index).id().equals(id)) {
                layers.set(index, new NamedLayer(id, layer));
                return true;
            }
        }
        return false;
    }

    public List<NamedLayer> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    /** Draws the HUD into the graphics: RenderGuiEvent.Pre, every layer in order, RenderGuiEvent.Post. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        leftHeight = HOTBAR_AND_STATUS_HEIGHT;
        rightHeight = HOTBAR_AND_STATUS_HEIGHT;
        RenderGuiEvent.Pre pre = new RenderGuiEvent.Pre(graphics, deltaTracker);
        NeoForge.EVENT_BUS.post(pre);
        if (pre.isCanceled()) {
            return;
        }
        for (NamedLayer layer : layers) {
            layer.layer().render(graphics, deltaTracker);
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
    }

    /** A layer with the id it was registered under. */
    public record NamedLayer(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
