// Stand-in for software.bernie.geckolib.animation.keyframe.Keyframe: one segment of a bone axis' animation.
package software.bernie.geckolib.animation.keyframe;

import java.util.List;

import software.bernie.geckolib.animation.EasingType;
import software.bernie.geckolib.loading.math.MathValue;

/**
 * @param length     the segment's length in ticks
 * @param startValue the value at its start
 * @param endValue   the value at its end
 * @param easingType how it moves between them
 * @param easingArgs extra arguments of the easing
 */
public record Keyframe<T extends MathValue>(double length, T startValue, T endValue, EasingType easingType, List<T> easingArgs) {
}
