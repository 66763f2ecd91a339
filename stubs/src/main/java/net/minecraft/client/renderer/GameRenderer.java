// Stand-in for net.minecraft.client.renderer.GameRenderer: the main camera, the current post effect and the shader lookups.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private static final double DEFAULT_FOV = 70.0D;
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

    /** The field of view of a frame: the 70-degree default as ViewportEvent.ComputeFov's listeners leave it. */
    public double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, camera, partialTick, DEFAULT_FOV)).getFOV();
    }

    /** Drawing a frame does nothing here. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
    }
}
