// Stand-in for net.minecraft.core.particles.DustParticleOptions: a coloured dust particle of a size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final DustParticleOptions REDSTONE = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F);

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        // Stored as given, where Minecraft's clamps the scale to 0.01..4.0.
        this.scale = scale;
    }

    public Vector3f getColor() {
        return new Vector3f(color);
    }

    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }

    @Override
    public String toString() {
        return "dust(" + color.x() + ", " + color.y() + ", " + color.z() + " x" + scale + ")";
    }
}
