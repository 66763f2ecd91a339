// Stand-in for net.minecraft.util.Mth: small math helpers (float trigonometry, clamping, interpolation).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static float sin(float radians) {
        // Exact Math.sin here, while the real Mth.sin reads a lookup table, so real results are
        // slightly coarser.
        return (float) Math.sin(radians);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static double atan2(double y, double x) {
        // Plain Math.atan2 here, while the real Mth.atan2 is its own approximation.
        return Math.atan2(y, x);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double square(double value) {
        return value * value;
    }

    public static float square(float value) {
        return value * value;
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** The angle in degrees brought into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** Turns current toward target by the shorter way, at most maxStep degrees. */
    public static float approachDegrees(float current, float target, float maxStep) {
        float difference = wrapDegrees(target - current);
        return current + clamp(difference, -maxStep, maxStep);
    }
}
