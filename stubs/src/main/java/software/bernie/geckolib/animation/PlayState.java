// Stand-in for software.bernie.geckolib.animation.PlayState: what a controller's state handler answers.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
