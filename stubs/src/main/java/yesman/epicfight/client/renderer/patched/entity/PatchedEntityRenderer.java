// Stand-in for yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer: Epic Fight's renderer of an entity type.
package yesman.epicfight.client.renderer.patched.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;

public class PatchedEntityRenderer {
    private final Map<Class<?>, List<PatchedLayer<?, ?, ?, ?>>> patchedLayers = new LinkedHashMap<>();

    /** Adds a layer drawn with the vanilla layer of that class, whether or not the entity has it. */
    public void addPatchedLayerAlways(Class<?> vanillaLayerClass, PatchedLayer<?, ?, ?, ?> layer) {
        this.patchedLayers.computeIfAbsent(vanillaLayerClass, key -> new ArrayList<>()).add(layer);
    }
}
