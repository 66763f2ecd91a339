// Stand-in for software.bernie.geckolib.animation.keyframe.KeyframeStack: the x, y and z keyframes of a bone property.
package software.bernie.geckolib.animation.keyframe;

import java.util.List;

public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
    public KeyframeStack() {
        this(List.of(), List.of(), List.of());
    }

    /** The tick at which the last keyframe of any axis ends. */
    public double getLastKeyframeTime() {
        return Math.max(totalLength(this.xKeyframes), Math.max(totalLength(this.yKeyframes), totalLength(this.zKeyframes)));
    }

    private static double totalLength(List<? extends Keyframe<?>> keyframes) {
        double total = 0.0;
        for (Keyframe<?> keyframe : keyframes) {
            total += keyframe.length();
        }
        return total;
    }
}
