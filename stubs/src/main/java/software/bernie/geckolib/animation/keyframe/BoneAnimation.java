// Stand-in for software.bernie.geckolib.animation.keyframe.BoneAnimation: the keyframes of one bone in an animation.
package software.bernie.geckolib.animation.keyframe;

import software.bernie.geckolib.loading.math.MathValue;

/** Rotation values are in radians, position values in model pixels, scale values as factors. */
public record BoneAnimation(String boneName,
        KeyframeStack<Keyframe<MathValue>> rotationKeyFrames,
        KeyframeStack<Keyframe<MathValue>> positionKeyFrames,
        KeyframeStack<Keyframe<MathValue>> scaleKeyFrames) {
}
