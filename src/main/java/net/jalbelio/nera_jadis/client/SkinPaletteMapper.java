/*
 * Builds a new skin by first bringing both inputs to the 64x64 layout, then finding the most
 * common saturated colour in each. The difference between those two hues becomes one transform.
 * Every opaque host pixel is converted to HSL, rotated or tinted by that transform and converted
 * back, keeping its alpha. Nearly transparent pixels are copied as they are.
 */
package net.jalbelio.nera_jadis.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.FastColor;

/**
 * Recolours a host skin by shifting its hues towards the dominant hue of an attached skin. Each
 * distinct colour is mapped once and cached.
 */
public final class SkinPaletteMapper {
    /**
     * Pixels with alpha below this value are copied unchanged and left out of the hue count.
     */
    private static final int ALPHA_THRESHOLD = 16;
    /**
     * Below this saturation a colour has no usable hue, so it is left out of the dominant-hue
     * count and treated as neutral in mapColor.
     */
    private static final double MIN_HUE_SATURATION = 0.12D;

    private SkinPaletteMapper() {}

    /** Both inputs are closed by this method. The returned image is owned by the caller. */
    public static NativeImage remap(NativeImage host, NativeImage attached) {
        // Both locals start as the inputs, so if normalizing the host throws, the finally block
        // still closes the attached image.
        NativeImage source = host;
        NativeImage shift = attached;
        try {
            // both are closed below even when one has a size that can't be used
            source = normalizeSkin(host);
            shift = normalizeSkin(attached);
            // Only the attached skin skips a brown leading colour, and only when another candidate
            // exists.
            Hsl hostHue = dominantHue(source, false);
            Hsl attachedHue = dominantHue(shift, true);
            HueTransform transform = createTransform(hostHue, attachedHue);
            NativeImage result = new NativeImage(64, 64, true);
            Map<Integer, Rgb> cache = new HashMap<>();

            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    int packed = source.getPixelRGBA(x, y);
                    int alpha = FastColor.ABGR32.alpha(packed);
                    // Nearly transparent pixels keep their original value, colour included.
                    if (alpha < ALPHA_THRESHOLD) {
                        result.setPixelRGBA(x, y, packed);
                        continue;
                    }

                    // The key drops alpha, so one colour appearing at several alpha levels is
                    // mapped once and each pixel's own alpha is put back.
                    int key = packed & 0x00FF_FFFF;
                    Rgb mapped = cache.computeIfAbsent(key,
                            unused -> mapColor(Rgb.from(packed), transform));
                    result.setPixelRGBA(x, y,
                            FastColor.ABGR32.color(alpha, mapped.blue(), mapped.green(), mapped.red()));
                }
            }
            return result;
        } finally {
            closeQuietly(source);
            if (shift != source) closeQuietly(shift);
        }
    }

    private static NativeImage normalizeSkin(NativeImage skin) {
        // A 64x64 skin is returned as is; any size other than 64x32 is closed and rejected.
        if (skin.getWidth() == 64 && skin.getHeight() == 64) return skin;
        if (skin.getWidth() != 64 || skin.getHeight() != 32) {
            skin.close();
            throw new IllegalArgumentException("Unsupported player skin size: "
                    + skin.getWidth() + "x" + skin.getHeight());
        }

        NativeImage upgraded = new NativeImage(64, 64, true);
        upgraded.copyFrom(skin);
        skin.close();
        // Clears the new bottom half to fully transparent, then fills its leg and arm areas with
        // mirrored copies from the top half, giving the second leg and arm their own texture
        // space.
        upgraded.fillRect(0, 32, 64, 32, 0);
        upgraded.copyRect(4, 16, 16, 32, 4, 4, true, false);
        upgraded.copyRect(8, 16, 16, 32, 4, 4, true, false);
        upgraded.copyRect(0, 20, 24, 32, 4, 12, true, false);
        upgraded.copyRect(4, 20, 16, 32, 4, 12, true, false);
        upgraded.copyRect(8, 20, 8, 32, 4, 12, true, false);
        upgraded.copyRect(12, 20, 16, 32, 4, 12, true, false);
        upgraded.copyRect(44, 16, -8, 32, 4, 4, true, false);
        upgraded.copyRect(48, 16, -8, 32, 4, 4, true, false);
        upgraded.copyRect(40, 20, 0, 32, 4, 12, true, false);
        upgraded.copyRect(44, 20, -8, 32, 4, 12, true, false);
        upgraded.copyRect(48, 20, -16, 32, 4, 12, true, false);
        upgraded.copyRect(52, 20, -8, 32, 4, 12, true, false);
        return upgraded;
    }

    /**
     * Returns the hue of the most common saturated colour, or null when no pixel is both opaque
     * enough and saturated enough.
     */
    private static Hsl dominantHue(NativeImage image, boolean ignoreBrownClothing) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int packed = image.getPixelRGBA(x, y);
                if (FastColor.ABGR32.alpha(packed) < ALPHA_THRESHOLD) continue;
                // Quantizing groups near-identical shades, so noise does not split a colour's
                // count.
                Rgb quantized = quantize(Rgb.from(packed));
                if (Hsl.from(quantized).saturation() >= MIN_HUE_SATURATION) {
                    counts.merge(quantized.key(), 1, Integer::sum);
                }
            }
        }

        List<ColorCount> colors = new ArrayList<>(counts.size());
        // Unpacks the red << 16 | green << 8 | blue key back into its channels.
        counts.forEach((key, count) -> colors.add(new ColorCount(new Rgb(
                (key >>> 16) & 0xFF,
                (key >>> 8) & 0xFF,
                key & 0xFF), count)));
        // Most frequent first.
        colors.sort(Comparator.comparingInt(ColorCount::count).reversed());
        if (colors.isEmpty()) return null;

        ColorCount primary = colors.get(0);
        if (ignoreBrownClothing && isBrown(primary.color()) && colors.size() > 1) {
            primary = colors.get(1);
        }
        return Hsl.from(primary.color());
    }

    /**
     * With no attached hue the transform is the identity and the skin is unchanged. With no host
     * hue the shift is 0, so saturated colours keep their hue while neutral ones are still tinted.
     * Example: a host hue of 0.9 and an attached hue of 0.1 give -0.8, which wraps to 0.2.
     */
    private static HueTransform createTransform(Hsl host, Hsl attached) {
        if (attached == null) return HueTransform.identity();
        double shift = host == null ? 0.0D : wrapHue(attached.hue() - host.hue());
        return new HueTransform(true, shift, attached.hue(), attached.saturation());
    }

    private static Rgb mapColor(Rgb input, HueTransform transform) {
        Hsl hsl = Hsl.from(input);
        // Without an attached hue, every colour passes through unchanged.
        if (!transform.active()) return input;

        // Neutral colours take the target hue, while saturated ones rotate by the shift and keep
        // their saturation.
        boolean neutral = hsl.saturation() < MIN_HUE_SATURATION;
        double hue = neutral
                ? transform.targetHue()
                : wrapHue(hsl.hue() + transform.shift());
        // A neutral colour's saturation is raised to at least max(0.18, 0.65 × target), e.g.
        // target 0.5 gives 0.325, so the tint is visible.
        double saturation = neutral
                ? Math.max(hsl.saturation(), Math.max(0.18D, transform.targetSaturation() * 0.65D))
                : hsl.saturation();
        double lightness = hsl.lightness();
        // At a lightness of exactly 0 or 1 no saturation shows, so extreme neutrals are pulled
        // slightly inward to 0.025 or 0.975.
        if (neutral && (lightness <= 0.01D || lightness >= 0.99D)) {
            lightness = lightness <= 0.01D ? 0.025D : 0.975D;
        }
        return Hsl.of(hue, saturation, lightness).toRgb();
    }

    /**
     * Keeps each channel's high four bits and sets the centre of its 16-value bucket, e.g. 0xC3
     * becomes 0xC8.
     */
    private static Rgb quantize(Rgb rgb) {
        return new Rgb((rgb.red() & 0xF0) | 0x08,
                (rgb.green() & 0xF0) | 0x08,
                (rgb.blue() & 0xF0) | 0x08);
    }

    private static double luma(Rgb rgb) {
        return (rgb.red() * 0.30D + rgb.green() * 0.59D + rgb.blue() * 0.11D) / 255.0D;
    }

    /**
     * Brown means a hue between 0.035 and 0.14 of the circle (about 13° to 50°), saturation of at
     * least 0.2 and lightness between 0.08 and 0.7.
     */
    private static boolean isBrown(Rgb rgb) {
        Hsl hsl = Hsl.from(rgb);
        return hsl.hue() >= 0.035D && hsl.hue() <= 0.140D
                && hsl.saturation() >= 0.20D
                && hsl.lightness() >= 0.08D && hsl.lightness() <= 0.70D;
    }

    /**
     * Java's % keeps the sign, so negatives are moved into [0, 1): -0.2 becomes 0.8.
     */
    private static double wrapHue(double hue) {
        double value = hue % 1.0D;
        return value < 0.0D ? value + 1.0D : value;
    }

    private static int clampByte(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static void closeQuietly(NativeImage image) {
        if (image != null) image.close();
    }

    private record Rgb(int red, int green, int blue) {
        private static Rgb from(int packed) {
            return new Rgb(FastColor.ABGR32.red(packed),
                    FastColor.ABGR32.green(packed),
                    FastColor.ABGR32.blue(packed));
        }

        /**
         * Packs the three channels into 24 bits, used as a map key.
         */
        private int key() {
            return red << 16 | green << 8 | blue;
        }
    }

    private record Hsl(double hue, double saturation, double lightness) {
        private static Hsl of(double hue, double saturation, double lightness) {
            return new Hsl(hue, saturation, lightness);
        }

        /**
         * Hue, saturation and lightness all lie in [0, 1]. Example: (255, 0, 0) gives hue 0,
         * saturation 1 and lightness 0.5.
         */
        private static Hsl from(Rgb rgb) {
            double r = rgb.red() / 255.0D;
            double g = rgb.green() / 255.0D;
            double b = rgb.blue() / 255.0D;
            double max = Math.max(r, Math.max(g, b));
            double min = Math.min(r, Math.min(g, b));
            double delta = max - min;
            double lightness = (max + min) * 0.5D;
            // Greys have no hue; both hue and saturation are reported as 0.
            if (delta < 0.000_001D) return new Hsl(0.0D, 0.0D, lightness);

            double saturation = delta / (1.0D - Math.abs(2.0D * lightness - 1.0D));
            double hue;
            // When red is the maximum the sector value can be negative; the wrap below brings it
            // back into range.
            if (max == r) hue = ((g - b) / delta) % 6.0D;
            else if (max == g) hue = ((b - r) / delta) + 2.0D;
            else hue = ((r - g) / delta) + 4.0D;
            hue /= 6.0D;
            return new Hsl(SkinPaletteMapper.wrapHue(hue), saturation, lightness);
        }

        /**
         * Inverse of from: chroma and the hue's sector rebuild the channels, then the lightness
         * offset is added and each channel is rounded and clamped to 0–255.
         */
        private Rgb toRgb() {
            if (saturation <= 0.000_001D) {
                int gray = SkinPaletteMapper.clampByte((int) Math.round(lightness * 255.0D));
                return new Rgb(gray, gray, gray);
            }

            double chroma = (1.0D - Math.abs(2.0D * lightness - 1.0D)) * saturation;
            // Hue is wrapped into [0, 1), so huePrime stays below 6 and the default branch covers
            // sector 5.
            double huePrime = SkinPaletteMapper.wrapHue(hue) * 6.0D;
            double segment = chroma * (1.0D - Math.abs(huePrime % 2.0D - 1.0D));
            double r;
            double g;
            double b;
            switch ((int) Math.floor(huePrime) % 6) {
                case 0 -> { r = chroma; g = segment; b = 0.0D; }
                case 1 -> { r = segment; g = chroma; b = 0.0D; }
                case 2 -> { r = 0.0D; g = chroma; b = segment; }
                case 3 -> { r = 0.0D; g = segment; b = chroma; }
                case 4 -> { r = segment; g = 0.0D; b = chroma; }
                default -> { r = chroma; g = 0.0D; b = segment; }
            }
            double offset = lightness - chroma * 0.5D;
            return new Rgb(SkinPaletteMapper.clampByte((int) Math.round((r + offset) * 255.0D)),
                    SkinPaletteMapper.clampByte((int) Math.round((g + offset) * 255.0D)),
                    SkinPaletteMapper.clampByte((int) Math.round((b + offset) * 255.0D)));
        }
    }

    /**
     * An inactive transform makes mapColor return every input unchanged.
     */
    private record HueTransform(boolean active, double shift, double targetHue, double targetSaturation) {
        private static HueTransform identity() {
            return new HueTransform(false, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * One quantized colour paired with the number of pixels that had it.
     */
    private record ColorCount(Rgb color, int count) {}
}
