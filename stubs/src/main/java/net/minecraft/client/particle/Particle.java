// Stand-in for net.minecraft.client.particle.Particle: a client particle with position, motion, age/lifetime and colour.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    /** Vertical speed lost per tick for a gravity factor of 1. */
    protected static final double GRAVITY_PER_TICK = 0.04D;

    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected float friction = 0.98F;
    private float width;
    private float height;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.lifetime = 20;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    /** A particle starting with the given motion. */
    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Ages the particle (removed once past its lifetime), pulls it down by gravity, moves it by its motion and slows
     * it by friction.
     */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= GRAVITY_PER_TICK * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    public void remove() {
        removed = true;
    }

    protected void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves by the offset. Blocks do not stop particles here. */
    public void move(double dx, double dy, double dz) {
        setPos(x + dx, y + dy, z + dz);
    }

    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_SKY;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** The box of the particle's size standing at its position. */
    public AABB getBoundingBox() {
        return new AABB(x - width / 2.0F, y, z - width / 2.0F, x + width / 2.0F, y + height, z + width / 2.0F);
    }

    /** The box used to decide whether the particle is on screen. */
    public AABB getRenderBoundingBox(float partialTick) {
        return getBoundingBox().inflate(1.0D);
    }

    public Vec3 getPos() {
        return new Vec3(x, y, z);
    }
}
