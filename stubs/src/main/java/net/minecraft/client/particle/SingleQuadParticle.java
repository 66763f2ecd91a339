// Stand-in for net.minecraft.client.particle.SingleQuadParticle: a particle drawn as one camera-facing quad.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        // Fixed at 0.1 in both constructors. In the game, the size is randomised between 0.1 and
        // 0.2.
        this.quadSize = 0.1F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.quadSize = 0.1F;
    }

    /** Faces the camera, turned by the interpolated roll. */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // Always uses the camera's own rotation. The game gets the rotation from the particle's
        // facing-camera mode, which subclasses can override.
        Quaternionf rotation = new Quaternionf(camera.rotation());
        float currentRoll = oRoll + (roll - oRoll) * partialTick;
        if (currentRoll != 0.0F) {
            rotation.rotateZ(currentRoll);
        }
        renderRotatedQuad(buffer, camera, rotation, partialTick);
    }

    /** Writes the four corners of the quad, relative to the camera, into the buffer. */
    protected void renderRotatedQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cameraPosition = camera.getPosition();
        float centerX = (float) (xo + (x - xo) * partialTick - cameraPosition.x);
        float centerY = (float) (yo + (y - yo) * partialTick - cameraPosition.y);
        float centerZ = (float) (zo + (z - zo) * partialTick - cameraPosition.z);
        float size = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        vertex(buffer, rotation, centerX, centerY, centerZ, 1.0F, -1.0F, size, getU1(), getV1(), light);
        vertex(buffer, rotation, centerX, centerY, centerZ, 1.0F, 1.0F, size, getU1(), getV0(), light);
        vertex(buffer, rotation, centerX, centerY, centerZ, -1.0F, 1.0F, size, getU0(), getV0(), light);
        vertex(buffer, rotation, centerX, centerY, centerZ, -1.0F, -1.0F, size, getU0(), getV1(), light);
    }

    private void vertex(VertexConsumer buffer, Quaternionf rotation, float centerX, float centerY, float centerZ,
                        float cornerX, float cornerY, float size, float u, float v, int light) {
        Vector3f corner = new Vector3f(cornerX, cornerY, 0.0F).rotate(rotation).mul(size)
            .add(centerX, centerY, centerZ);
        buffer.addVertex(corner.x(), corner.y(), corner.z()).setUv(u, v).setColor(rCol, gCol, bCol, alpha)
            .setLight(light);
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}
