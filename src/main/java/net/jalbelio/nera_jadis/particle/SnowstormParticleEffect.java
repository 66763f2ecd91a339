/*
 * Reads particle-effect JSON from the classpath (particle_effect.components with minecraft:* keys)
 * into an immutable set of emitter and particle settings, and exposes timing and motion values
 * converted from seconds to 20-per-second ticks. load() looks up each component through the
 * object/number/integer/bool/string helpers, which fall back to defaults when a key is missing or
 * has the wrong JSON type. A missing file, unparseable JSON or a missing root object fails the
 * whole load. The tinting gradient becomes a sorted, non-empty list of colour stops that colorAt
 * interpolates. The named effects are loaded eagerly as static constants.
 */
package net.jalbelio.nera_jadis.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

public final class SnowstormParticleEffect {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Matches a whole string of the form math.random(a, b), ignoring case, with numeric literals a
     * and b; for example "math.random(-30, 30)" becomes Range(-30, 30) in range().
     */
    private static final Pattern RANDOM_RANGE = Pattern.compile(
            "(?i)math\\.random\\(\\s*(-?[0-9.]+)\\s*,\\s*(-?[0-9.]+)\\s*\\)");
    private static final String ROCK_CANNON_RESOURCE = "assets/nera_jadis/snowstorm/yanpaodan.json";

    /**
     * These loads run during class initialization, so a missing or malformed resource throws there
     * and surfaces as an ExceptionInInitializerError on first use of the class.
     */
    public static final SnowstormParticleEffect ROCK_CANNON = load(
            ROCK_CANNON_RESOURCE, ColorEncoding.ARGB);
    public static final SnowstormParticleEffect WATER_GATHER = load(
            "assets/nera_jadis/snowstorm/shuijuji.json", ColorEncoding.ARGB);
    public static final SnowstormParticleEffect WATER_CANNON = load(
            "assets/nera_jadis/snowstorm/shuipao.json", ColorEncoding.ARGB);
    public static final SnowstormParticleEffect HELLFIRE = load(
            "assets/nera_jadis/snowstorm/huoyan.json", ColorEncoding.ARGB);
    public static final SnowstormParticleEffect LIGHT_TACHI = load(
            "assets/nera_jadis/snowstorm/xuli.json", ColorEncoding.ARGB);
    public static final SnowstormParticleEffect CHANTING_DEMON_BINDING_GATHER = load(
            "assets/nera_jadis/snowstorm/chanting_demon_binding_gather.json", ColorEncoding.ARGB);
    public static final SnowstormParticleEffect CHANTING_DEMON_BINDING_EXPLOSION = load(
            "assets/nera_jadis/snowstorm/chanting_demon_binding_explosion.json", ColorEncoding.ARGB);
    public static final SnowstormParticleEffect FUSION_TORNADO = load(
            "assets/nera_jadis/snowstorm/fusion_tornado.json", ColorEncoding.ARGB);

    /**
     * Particles per second; particlesPerTick divides it by 20.
     */
    private final double spawnRate;
    private final int maxParticles;
    /**
     * Emitter active time in seconds; it defaults to 0.0, which emitterTicks still turns into one
     * tick.
     */
    private final double emitterLifetime;
    private final double radius;
    private final Shape shape;
    private final PlaneNormal planeNormal;
    /**
     * Three-element arrays stored as passed in; the accessors return clones so callers cannot
     * change them.
     */
    private final double[] offset;
    private final boolean surfaceOnly;
    private final Direction direction;
    private final double[] customDirection;
    private final boolean localPosition;
    private final boolean localRotation;
    private final boolean localVelocity;
    /**
     * Particle lifetime in seconds; it defaults to 1.0, which particleLifetimeTicks turns into 20
     * ticks.
     */
    private final double particleLifetime;
    private final double initialSpeed;
    private final Range initialRotation;
    /**
     * Three components in units per second squared; the per-tick accessors divide each by 400 (20
     * squared).
     */
    private final double[] acceleration;
    private final double linearDrag;
    private final float width;
    private final float height;
    private final String facingMode;
    private final int frameCount;
    private final double framesPerSecond;
    private final boolean stretchToLifetime;
    private final boolean collision;
    /**
     * Sorted by position and never empty, which colorAt depends on.
     */
    private final List<ColorStop> colorStops;

    /**
     * Only load() calls this; the argument order must match the call there, because several
     * neighbouring parameters share a type and a swap would still compile.
     */
    private SnowstormParticleEffect(
            double spawnRate,
            int maxParticles,
            double emitterLifetime,
            double radius,
            Shape shape,
            PlaneNormal planeNormal,
            double[] offset,
            boolean surfaceOnly,
            Direction direction,
            double[] customDirection,
            boolean localPosition,
            boolean localRotation,
            boolean localVelocity,
            double particleLifetime,
            double initialSpeed,
            Range initialRotation,
            double[] acceleration,
            double linearDrag,
            float width,
            float height,
            String facingMode,
            int frameCount,
            double framesPerSecond,
            boolean stretchToLifetime,
            boolean collision,
            List<ColorStop> colorStops
    ) {
        this.spawnRate = spawnRate;
        this.maxParticles = maxParticles;
        this.emitterLifetime = emitterLifetime;
        this.radius = radius;
        this.shape = shape;
        this.planeNormal = planeNormal;
        this.offset = offset;
        this.surfaceOnly = surfaceOnly;
        this.direction = direction;
        this.customDirection = customDirection;
        this.localPosition = localPosition;
        this.localRotation = localRotation;
        this.localVelocity = localVelocity;
        this.particleLifetime = particleLifetime;
        this.initialSpeed = initialSpeed;
        this.initialRotation = initialRotation;
        this.acceleration = acceleration;
        this.linearDrag = linearDrag;
        this.width = width;
        this.height = height;
        this.facingMode = facingMode;
        this.frameCount = frameCount;
        this.framesPerSecond = framesPerSecond;
        this.stretchToLifetime = stretchToLifetime;
        this.collision = collision;
        this.colorStops = colorStops;
    }

    public static SnowstormParticleEffect load(String resourcePath) {
        return load(resourcePath, ColorEncoding.ARGB);
    }

    /**
     * Any exception, including a missing particle_effect or components object (which makes
     * getAsJsonObject return null), is rethrown as an IllegalStateException that names the
     * resource path.
     */
    public static SnowstormParticleEffect load(String resourcePath, ColorEncoding colorEncoding) {
        // The try-with-resources block closes the stream whether parsing succeeds or fails.
        try (InputStream stream = SnowstormParticleEffect.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (stream == null) {
                throw new IllegalStateException("Missing Snowstorm resource " + resourcePath);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonObject components = root.getAsJsonObject("particle_effect").getAsJsonObject("components");

            // object() returns an empty JsonObject for an absent component, so every later lookup
            // on it falls back to its default instead of failing.
            JsonObject rate = object(components, "minecraft:emitter_rate_steady");
            JsonObject emitterLifetime = object(components, "minecraft:emitter_lifetime_once");
            JsonObject sphere = object(components, "minecraft:emitter_shape_sphere");
            JsonObject disc = object(components, "minecraft:emitter_shape_disc");
            // The sphere wins when both shapes are present; with neither, shape is the empty disc
            // object and shapeType is POINT, so radius gets 0.0.
            JsonObject shape = !sphere.isEmpty() ? sphere : disc;
            Shape shapeType = !sphere.isEmpty() ? Shape.SPHERE : !disc.isEmpty() ? Shape.DISC : Shape.POINT;
            JsonObject localSpace = object(components, "minecraft:emitter_local_space");
            JsonObject particleLifetime = object(components, "minecraft:particle_lifetime_expression");
            JsonObject spin = object(components, "minecraft:particle_initial_spin");
            JsonObject dynamic = object(components, "minecraft:particle_motion_dynamic");
            JsonObject billboard = object(components, "minecraft:particle_appearance_billboard");
            // object() on an empty billboard gives an empty uv and then an empty flipbook, so the
            // frame settings default to 1 frame at 0 frames per second.
            JsonObject uv = object(billboard, "uv");
            JsonObject flipbook = object(uv, "flipbook");
            JsonObject tinting = object(components, "minecraft:particle_appearance_tinting");

            // The billboard size defaults to 0.1 by 0.1 when it is missing or has fewer than two
            // entries.
            float[] size = floatPair(billboard.get("size"), 0.1F, 0.1F);
            double[] acceleration = doubleTriple(dynamic.get("linear_acceleration"));
            List<ColorStop> colors = parseColors(tinting.get("color"), colorEncoding);

            // direction and customDirection both read the same element: an array gives CUSTOM
            // together with its vector, and a string gives INWARDS or OUTWARDS with a zero vector.
            // max_particles defaults to Integer.MAX_VALUE. Collision is true whenever the
            // component key is present, whatever its contents.
            return new SnowstormParticleEffect(
                    number(rate, "spawn_rate", 0.0),
                    integer(rate, "max_particles", Integer.MAX_VALUE),
                    number(emitterLifetime, "active_time", 0.0),
                    number(shape, "radius", shapeType == Shape.DISC ? 1.0 : 0.0),
                    shapeType,
                    PlaneNormal.parse(string(shape, "plane_normal", "z")),
                    doubleTriple(shape.get("offset")),
                    bool(shape, "surface_only", false),
                    Direction.parse(shape.get("direction")),
                    doubleTriple(shape.get("direction")),
                    bool(localSpace, "position", false),
                    bool(localSpace, "rotation", false),
                    bool(localSpace, "velocity", false),
                    number(particleLifetime, "max_lifetime", 1.0),
                    scalar(components.get("minecraft:particle_initial_speed"), 0.0),
                    range(spin.get("rotation"), 0.0),
                    acceleration,
                    number(dynamic, "linear_drag_coefficient", 0.0),
                    size[0],
                    size[1],
                    string(billboard, "facing_camera_mode", "rotate_xyz"),
                    integer(flipbook, "max_frame", 1),
                    number(flipbook, "frames_per_second", 0.0),
                    bool(flipbook, "stretch_to_lifetime", false),
                    components.has("minecraft:particle_motion_collision"),
                    colors
            );
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to load Snowstorm particle " + resourcePath, exception);
        }
    }

    /**
     * Rounds seconds times 20 up, with at least one tick; for example 0.33 s gives ceil(6.6) = 7
     * ticks, and 0 s gives 1.
     */
    public int emitterTicks() {
        return Math.max(1, (int) Math.ceil(emitterLifetime * 20.0));
    }

    /**
     * For example 50 particles per second gives 2.5 per tick, so the result can be fractional.
     */
    public double particlesPerTick() {
        return spawnRate / 20.0;
    }

    public int maxParticles() {
        return maxParticles;
    }

    public double radius() {
        return radius;
    }

    public Shape shape() {
        return shape;
    }

    public PlaneNormal planeNormal() {
        return planeNormal;
    }

    public double[] offset() {
        return offset.clone();
    }

    public boolean surfaceOnly() {
        return surfaceOnly;
    }

    public Direction direction() {
        return direction;
    }

    public double[] customDirection() {
        return customDirection.clone();
    }

    public boolean localPosition() {
        return localPosition;
    }

    public boolean localRotation() {
        return localRotation;
    }

    public boolean localVelocity() {
        return localVelocity;
    }

    /**
     * Same rounding as emitterTicks; for example 0.12 s gives ceil(2.4) = 3 ticks.
     */
    public int particleLifetimeTicks() {
        return Math.max(1, (int) Math.ceil(particleLifetime * 20.0));
    }

    public double initialSpeedPerTick() {
        return initialSpeed / 20.0;
    }

    /**
     * The range is sampled in degrees and then converted; math.random(-30, 30) gives a uniform
     * angle between about -0.524 and 0.524 radians.
     */
    public double randomInitialRotation(RandomSource random) {
        return Math.toRadians(initialRotation.sample(random));
    }

    /**
     * Dividing by 400 turns units per second squared into units per tick squared; for example -9.8
     * becomes -0.0245.
     */
    public double accelerationXPerTickSquared() {
        return acceleration[0] / 400.0;
    }

    public double accelerationYPerTickSquared() {
        return acceleration[1] / 400.0;
    }

    public double accelerationZPerTickSquared() {
        return acceleration[2] / 400.0;
    }

    public double linearDragPerTick() {
        return linearDrag / 20.0;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public String facingMode() {
        return facingMode;
    }

    /**
     * A max_frame of 0 or less still reports one frame.
     */
    public int frameCount() {
        return Math.max(1, frameCount);
    }

    public double framesPerSecond() {
        return framesPerSecond;
    }

    public boolean stretchToLifetime() {
        return stretchToLifetime;
    }

    public boolean collision() {
        return collision;
    }

    /**
     * Clamps progress to 0–1, then walks the sorted stops: lower becomes the last stop at or below
     * the progress, and upper the first stop at or above it. For example, with stops at 0.0 and
     * 1.0 and progress 0.25, blend is 0.25. With stops at 0.2 and 0.8, progress 0.9 never breaks
     * the loop, upper stays the last stop, the span is 0, and the result is the 0.8 colour.
     * Progress 0.1 gives the 0.2 colour in the same way.
     */
    public float[] colorAt(double progress) {
        double clamped = Math.max(0.0, Math.min(1.0, progress));
        ColorStop lower = colorStops.getFirst();
        ColorStop upper = colorStops.getLast();
        for (ColorStop stop : colorStops) {
            if (stop.position <= clamped) {
                lower = stop;
            }
            if (stop.position >= clamped) {
                upper = stop;
                break;
            }
        }
        double span = upper.position - lower.position;
        // The span is zero when both bounds are one stop, such as an exact hit or progress beyond
        // the end stops; blend is then 0 to avoid dividing by zero.
        float blend = span <= 0.00000001 ? 0.0F : (float) ((clamped - lower.position) / span);
        return new float[] {
                lerp(lower.r, upper.r, blend),
                lerp(lower.g, upper.g, blend),
                lerp(lower.b, upper.b, blend),
                lerp(lower.a, upper.a, blend)
        };
    }

    /**
     * Accepts a null parent and returns a fresh empty object for a missing or non-object value, so
     * chained lookups never see null.
     */
    private static JsonObject object(JsonObject parent, String key) {
        JsonElement value = parent == null ? null : parent.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    /**
     * Goes through scalar, so numeric strings such as "0.5" are accepted as well.
     */
    private static double number(JsonObject object, String key, double fallback) {
        return scalar(object.get(key), fallback);
    }

    /**
     * Only a JSON number is used; a string such as "10" falls back to the default.
     */
    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                ? value.getAsInt()
                : fallback;
    }

    /**
     * Gson reads a non-boolean primitive as true only when its text is "true" in any case, so the
     * number 1 gives false.
     */
    private static boolean bool(JsonObject object, String key, boolean fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
    }

    private static String string(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    /**
     * JSON numbers are returned directly and strings are parsed as doubles; an expression string
     * such as one containing variables cannot parse and yields the fallback.
     */
    private static double scalar(JsonElement value, double fallback) {
        if (value == null || !value.isJsonPrimitive()) {
            return fallback;
        }
        if (value.getAsJsonPrimitive().isNumber()) {
            return value.getAsDouble();
        }
        try {
            return Double.parseDouble(value.getAsString());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Needs at least two entries and ignores any extra; each entry falls back to its own default
     * on its own.
     */
    private static float[] floatPair(JsonElement value, float first, float second) {
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() < 2) {
            return new float[] {first, second};
        }
        JsonArray array = value.getAsJsonArray();
        return new float[] {
                (float) scalar(array.get(0), first),
                (float) scalar(array.get(1), second)
        };
    }

    /**
     * An absent value, a non-array or fewer than three entries gives all zeros; otherwise each
     * entry that is not numeric becomes 0.0.
     */
    private static double[] doubleTriple(JsonElement value) {
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() < 3) {
            return new double[] {0.0, 0.0, 0.0};
        }
        JsonArray array = value.getAsJsonArray();
        return new double[] {scalar(array.get(0), 0.0), scalar(array.get(1), 0.0), scalar(array.get(2), 0.0)};
    }

    /**
     * A number gives a fixed range, a math.random(a, b) string gives [a, b], and anything else
     * gives a fixed range at the fallback.
     */
    private static Range range(JsonElement value, double fallback) {
        if (value == null || !value.isJsonPrimitive()) {
            return new Range(fallback, fallback);
        }
        if (value.getAsJsonPrimitive().isNumber()) {
            double number = value.getAsDouble();
            return new Range(number, number);
        }
        Matcher matcher = RANDOM_RANGE.matcher(value.getAsString());
        if (matcher.matches()) {
            return new Range(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)));
        }
        return new Range(fallback, fallback);
    }

    /**
     * A missing or non-object colour yields a single opaque white stop. Each gradient key is read
     * as a stop position and its value as a hex colour; an entry that fails to parse is logged and
     * skipped. If no stop survives, white is used. Stops are then sorted and copied into an
     * immutable list, which gives colorAt the sorted, non-empty list it needs.
     */
    private static List<ColorStop> parseColors(JsonElement color, ColorEncoding colorEncoding) {
        List<ColorStop> stops = new ArrayList<>();
        if (color == null || !color.isJsonObject()) {
            stops.add(new ColorStop(0.0, 1.0F, 1.0F, 1.0F, 1.0F));
            return List.of(stops.getFirst());
        }

        JsonObject gradient = object(color.getAsJsonObject(), "gradient");
        for (String key : gradient.keySet()) {
            try {
                // The RuntimeException catch covers a non-numeric key, a non-primitive value and
                // bad hex digits.
                stops.add(parseColor(Double.parseDouble(key), gradient.get(key).getAsString(), colorEncoding));
            } catch (RuntimeException exception) {
                LOGGER.warn("Ignoring invalid Snowstorm gradient stop {}", key);
            }
        }
        if (stops.isEmpty()) {
            stops.add(new ColorStop(0.0, 1.0F, 1.0F, 1.0F, 1.0F));
        }
        stops.sort(Comparator.comparingDouble(ColorStop::position));
        return List.copyOf(stops);
    }

    /**
     * Strips a leading # and parses the hex digits as unsigned, so eight digits above 0x7FFFFFFF
     * still fit in the long. Eight digits follow the chosen encoding; any other length is read as
     * 0xRRGGBB with full alpha. For example "#80FF0000" in ARGB gives alpha 128/255 ≈ 0.502 and
     * red 1.0, while in RGBA the same digits give red ≈ 0.502 and alpha 0.
     */
    private static ColorStop parseColor(double position, String value, ColorEncoding colorEncoding) {
        String hex = value.startsWith("#") ? value.substring(1) : value;
        long packed = Long.parseUnsignedLong(hex, 16);
        int red;
        int green;
        int blue;
        int alpha;
        if (hex.length() == 8) {
            if (colorEncoding == ColorEncoding.RGBA) {
                red = (int) ((packed >>> 24) & 0xffL);
                green = (int) ((packed >>> 16) & 0xffL);
                blue = (int) ((packed >>> 8) & 0xffL);
                alpha = (int) (packed & 0xffL);
            } else {
                alpha = (int) ((packed >>> 24) & 0xffL);
                red = (int) ((packed >>> 16) & 0xffL);
                green = (int) ((packed >>> 8) & 0xffL);
                blue = (int) (packed & 0xffL);
            }
        } else {
            alpha = 0xff;
            red = (int) ((packed >>> 16) & 0xffL);
            green = (int) ((packed >>> 8) & 0xffL);
            blue = (int) (packed & 0xffL);
        }
        return new ColorStop(position, red / 255.0F, green / 255.0F, blue / 255.0F, alpha / 255.0F);
    }

    private static float lerp(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    public enum Shape {
        POINT,
        SPHERE,
        DISC
    }

    public enum PlaneNormal {
        X,
        Y,
        Z;

        /**
         * Case-insensitive; anything other than x or y, including an unknown value, maps to Z.
         */
        private static PlaneNormal parse(String value) {
            return switch (value.toLowerCase(Locale.ROOT)) {
                case "x" -> X;
                case "y" -> Y;
                default -> Z;
            };
        }
    }

    public enum Direction {
        INWARDS,
        OUTWARDS,
        CUSTOM;

        /**
         * An array means a custom vector, and the string "inwards" in any case means INWARDS; any
         * other string or a missing value means OUTWARDS.
         */
        private static Direction parse(JsonElement value) {
            if (value != null && value.isJsonArray()) {
                return CUSTOM;
            }
            String text = value != null && value.isJsonPrimitive()
                    ? value.getAsString().toLowerCase(Locale.ROOT)
                    : "outwards";
            return "inwards".equals(text) ? INWARDS : OUTWARDS;
        }
    }

    /**
     * The encoding only changes how eight-digit hex colours are split; six-digit colours read the
     * same either way.
     */
    public enum ColorEncoding {
        ARGB,
        RGBA
    }

    private record Range(double minimum, double maximum) {
        private double sample(RandomSource random) {
            // Uniform between minimum and maximum; equal bounds give a constant, and reversed
            // bounds still give a value between them.
            return minimum + random.nextDouble() * (maximum - minimum);
        }
    }

    private record ColorStop(double position, float r, float g, float b, float a) {
    }
}
