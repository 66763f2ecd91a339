// Stand-in for software.bernie.geckolib.animation.Animation: one baked animation of an animation file.
package software.bernie.geckolib.animation;

import java.util.List;

import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;

/**
 * @param name           the animation's name in its file
 * @param length         its length in ticks
 * @param loopType       how the file says it loops
 * @param boneAnimations the keyframes of each animated bone
 * @param keyFrames      the event keyframes
 */
public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations, Keyframes keyFrames) {
    /** How an animation goes on at its end. DEFAULT uses the loop setting of the animation's file. */
    public enum LoopType {
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }

    /** The event keyframes of an animation. */
    public record Keyframes(List<ParticleKeyframeData> particles) {
    }
}
