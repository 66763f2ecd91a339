// Stand-in for software.bernie.geckolib.loading.math.MathValue: a value of an animation file.
package software.bernie.geckolib.loading.math;

public interface MathValue {
    double get();
}
