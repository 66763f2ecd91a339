// Stand-in for software.bernie.geckolib.animation.EasingType: how a keyframe moves from its start to its end value.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animation.keyframe.AnimationPoint;

public enum EasingType {
    LINEAR,
    STEP,
    EASE_IN_SINE,
    EASE_OUT_SINE,
    EASE_IN_OUT_SINE,
    EASE_IN_QUAD,
    EASE_OUT_QUAD,
    EASE_IN_OUT_QUAD,
    EASE_IN_CUBIC,
    EASE_OUT_CUBIC,
    EASE_IN_OUT_CUBIC;

    /** The value at the point's tick, between its start and end values. */
    public double apply(AnimationPoint point) {
        double progress = point.transitionLength() <= 0.0 ? 1.0 : point.currentTick() / point.transitionLength();
        double eased = ease(Math.max(0.0, Math.min(1.0, progress)));
        return point.animationStartValue() + (point.animationEndValue() - point.animationStartValue()) * eased;
    }

    /** Maps progress 0..1 to eased progress 0..1. */
    public double ease(double t) {
        return switch (this) {
            case LINEAR -> t;
            case STEP -> t < 1.0 ? 0.0 : 1.0;
            case EASE_IN_SINE -> 1.0 - Math.cos(t * Math.PI / 2.0);
            case EASE_OUT_SINE -> Math.sin(t * Math.PI / 2.0);
            case EASE_IN_OUT_SINE -> -(Math.cos(Math.PI * t) - 1.0) / 2.0;
            case EASE_IN_QUAD -> t * t;
            case EASE_OUT_QUAD -> 1.0 - (1.0 - t) * (1.0 - t);
            case EASE_IN_OUT_QUAD -> t < 0.5 ? 2.0 * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 2.0) / 2.0;
            case EASE_IN_CUBIC -> t * t * t;
            case EASE_OUT_CUBIC -> 1.0 - Math.pow(1.0 - t, 3.0);
            case EASE_IN_OUT_CUBIC -> t < 0.5 ? 4.0 * t * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 3.0) / 2.0;
        };
    }

    /** The easing of an animation file's name ("linear", "easeInSine"...); LINEAR for an unknown name. */
    public static EasingType fromName(String name) {
        String wanted = name.replace("_", "");
        for (EasingType type : values()) {
            if (type.name().replace("_", "").equalsIgnoreCase(wanted)) {
                return type;
            }
        }
        return LINEAR;
    }
}
