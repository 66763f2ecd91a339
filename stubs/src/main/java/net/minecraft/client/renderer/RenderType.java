// Stand-in for net.minecraft.client.renderer.RenderType: a named way of drawing, with the texture it binds if any.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType CUTOUT = new RenderType("cutout", null, false);

    private final String name;
    private final ResourceLocation texture;
    private final boolean translucent;

    protected RenderType(String name, ResourceLocation texture, boolean translucent) {
        this.name = name;
        this.texture = texture;
        this.translucent = translucent;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    /** Full-bright emissive drawing of the texture. */
    public static RenderType eyes(ResourceLocation texture) {
        // Each call makes a new instance here, while the game memoizes one per texture; equals and
        // hashCode on name and texture let such copies still match as map keys.
        return new RenderType("eyes", texture, true);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture, false);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture, false);
    }

    public String getName() {
        return name;
    }

    /** The bound texture, or null for block layers. */
    public ResourceLocation getTexture() {
        return texture;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType that && name.equals(that.name) && Objects.equals(texture, that.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
