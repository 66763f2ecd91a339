// Stand-in for net.minecraft.util.FastColor: packing colour channels into ints.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    /** Colours packed as alpha, blue, green, red from the high byte down (the layout of image pixels). */
    public static final class ABGR32 {
        private ABGR32() {
        }

        public static int alpha(int packed) {
            return packed >>> 24;
        }

        public static int blue(int packed) {
            return (packed >> 16) & 0xFF;
        }

        public static int green(int packed) {
            return (packed >> 8) & 0xFF;
        }

        public static int red(int packed) {
            return packed & 0xFF;
        }

        public static int color(int alpha, int blue, int green, int red) {
            return (alpha & 0xFF) << 24 | (blue & 0xFF) << 16 | (green & 0xFF) << 8 | (red & 0xFF);
        }
    }
}
