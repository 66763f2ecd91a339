// Stand-in for software.bernie.geckolib.animation.keyframe.AnimationPoint: a keyframe sampled at a tick.
package software.bernie.geckolib.animation.keyframe;

public record AnimationPoint(Keyframe<?> keyFrame, double currentTick, double transitionLength,
        double animationStartValue, double animationEndValue) {
}
