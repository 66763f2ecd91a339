// Stand-in for net.minecraft.world.entity.WalkAnimationState: the limb swing of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Moves the swing on by a horizontal distance walked this tick. */
    public void update(float movedSpeed, float smoothing) {
        this.speedOld = this.speed;
        this.speed += (movedSpeed - this.speed) * smoothing;
        this.position += this.speed;
    }

    public float speed() {
        return this.speed;
    }

    public float speed(float partialTick) {
        return this.speedOld + (this.speed - this.speedOld) * partialTick;
    }

    public float position() {
        return this.position;
    }

    public float position(float partialTick) {
        return this.position - this.speed * (1.0F - partialTick);
    }
}
