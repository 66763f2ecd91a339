// Stand-in for net.minecraft.client.player.Input: the local player's movement input for this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /** Sets the flags and impulses from the held movement keys (+1 forward/left, -1 back/right). */
    public void tick(boolean up, boolean down, boolean left, boolean right, boolean jumping, boolean shiftKeyDown) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
        this.jumping = jumping;
        this.shiftKeyDown = shiftKeyDown;
        this.forwardImpulse = up == down ? 0.0F : (up ? 1.0F : -1.0F);
        this.leftImpulse = left == right ? 0.0F : (left ? 1.0F : -1.0F);
    }
}
