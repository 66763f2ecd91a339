// Stand-in for net.minecraft.util.RandomSource: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

/**
 * Backed by java.util.Random here, so seeded sequences differ from the game's RandomSource, whose
 * create methods return its own generators.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandomSource(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandomSource(new Random(seed));
    }

    int nextInt();

    /** A number from 0 (inclusive) to bound (exclusive). */
    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** A RandomSource backed by java.util.Random. */
    final class JavaRandomSource implements RandomSource {
        private final Random random;

        JavaRandomSource(Random random) {
            this.random = random;
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
