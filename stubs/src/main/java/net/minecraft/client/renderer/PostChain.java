// Stand-in for net.minecraft.client.renderer.PostChain: a loaded post-processing effect with its uniform values.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class PostChain implements AutoCloseable {
    private final ResourceLocation location;
    private final Map<String, Float> uniforms = new HashMap<>();
    private boolean closed;

    public PostChain(ResourceLocation location) {
        this.location = location;
    }

    /** The effect's id as text (namespace:path). */
    public String getName() {
        return location.toString();
    }

    public void setUniform(String name, float value) {
        uniforms.put(name, value);
    }

    @Override
    public void close() {
        closed = true;
    }
}
