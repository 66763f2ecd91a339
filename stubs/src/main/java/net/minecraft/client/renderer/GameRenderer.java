// Stand-in for net.minecraft.client.renderer.GameRenderer: the main camera, the current post effect and the shader lookups.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private static final ShaderInstance PARTICLE_SHADER = new ShaderInstance("particle");

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getParticleShader() {
        return PARTICLE_SHADER;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The post effect now applied, or null. */
    public PostChain currentEffect() {
        return postEffect;
    }

    /** Replaces the post effect with the one at the given id. */
    public void loadEffect(ResourceLocation location) {
        shutdownEffect();
        postEffect = new PostChain(location);
    }

    public void shutdownEffect() {
        if (postEffect != null) {
            postEffect.close();
            postEffect = null;
        }
    }

    /** Drawing a frame does nothing here. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }
}
