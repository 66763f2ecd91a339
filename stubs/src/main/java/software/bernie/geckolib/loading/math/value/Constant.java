// Stand-in for software.bernie.geckolib.loading.math.value.Constant: a fixed number of an animation file.
package software.bernie.geckolib.loading.math.value;

import software.bernie.geckolib.loading.math.MathValue;

public record Constant(double value) implements MathValue {
    @Override
    public double get() {
        return this.value;
    }
}
