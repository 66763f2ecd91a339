// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: adds HUD layers to the client's Gui in drawing order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Gui gui;
    private final List<Gui.NamedLayer> below = new ArrayList<>();
    private final List<Gui.NamedLayer> above = new ArrayList<>();

    /** Registers into the running client's HUD. */
    public RegisterGuiLayersEvent() {
        this(Minecraft.getInstance().gui);
    }

    public RegisterGuiLayersEvent(Gui gui) {
        this.gui = gui;
    }

    /** Drawn after every other layer, in registration order. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        checkUnique(id);
        above.add(new Gui.NamedLayer(id, layer));
        gui.addLayer(id, layer);
    }

    private void checkUnique(ResourceLocation id) {
        for (Gui.NamedLayer layer : getLayers()) {
            if (layer.id().equals(id)) {
                throw new IllegalArgumentException("GUI layer already registered: " + id);
            }
        }
    }

    /** All layers in drawing order. */
    public List<Gui.NamedLayer> getLayers() {
        List<Gui.NamedLayer> all = new ArrayList<>(below);
        all.addAll(above);
        return Collections.unmodifiableList(all);
    }
}
