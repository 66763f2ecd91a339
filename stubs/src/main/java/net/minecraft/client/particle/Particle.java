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
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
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
    private AABB boundingBox;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.lifetime = 20;
        setSize(0.2F, 0.2F);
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), RGBA (" + rCol + "," + gCol + ","
            + bCol + "," + alpha + "), Age " + age;
    }

    public void remove() {
        removed = true;
    }

    protected void setSize(float width, float height) {
        if (width != bbWidth || height != bbHeight) {
            this.bbWidth = width;
            this.bbHeight = height;
            AABB box = getBoundingBox();
            double centerX = (box.minX + box.maxX) / 2.0D;
            double centerZ = (box.minZ + box.maxZ) / 2.0D;
            setBoundingBox(new AABB(centerX - width / 2.0F, box.minY, centerZ - width / 2.0F,
                centerX + width / 2.0F, box.minY + height, centerZ + width / 2.0F));
        }
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float halfWidth = bbWidth / 2.0F;
        setBoundingBox(new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + bbHeight, z + halfWidth));
    }

    /** Moves by the offset. Blocks do not stop particles here; onGround stays false. */
    public void move(double dx, double dy, double dz) {
        if (dx == 0.0D && dy == 0.0D && dz == 0.0D) {
            return;
        }
        setBoundingBox(getBoundingBox().move(dx, dy, dz));
        setLocationFromBoundingbox();
    }

    protected void setLocationFromBoundingbox() {
        AABB box = getBoundingBox();
        this.x = (box.minX + box.maxX) / 2.0D;
        this.y = box.minY;
        this.z = (box.minZ + box.maxZ) / 2.0D;
    }

    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_SKY;
    }

    public boolean isAlive() {
        return !removed;
    }

    public AABB getBoundingBox() {
        if (boundingBox == null) {
            boundingBox = new AABB(x, y, z, x, y, z);
        }
        return boundingBox;
    }

    public void setBoundingBox(AABB boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** The box used to decide whether the particle is on screen. */
    public AABB getRenderBoundingBox(float partialTick) {
        return getBoundingBox().inflate(1.0D);
    }

    public Vec3 getPos() {
        return new Vec3(x, y, z);
    }
}
