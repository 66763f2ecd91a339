// Stand-in for net.minecraft.client.renderer.ShaderInstance: a named shader program (never compiled here).
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
