// Stand-in for software.bernie.geckolib.loading.FileLoader: reads .geo.json models and .animation.json files from the classpath.
package software.bernie.geckolib.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.EasingType;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.loading.math.value.Constant;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Times in the files are seconds and become ticks (x20); rotations are degrees and become radians.
 * Values written as Molang expressions are not evaluated: a string that is not a plain number reads as 0.
 */
public final class FileLoader {
    /**
     * Only the bone hierarchy is kept. The cubes, pivots, rotations and texture size in a
     * .geo.json are not read, so a baked model has none of the geometry that GeckoLib's loader
     * builds. The same goes for the "sound_effects" and "timeline" entries of an animation: only
     * "particle_effects" become keyframe events.
     */
    private static final double TICKS_PER_SECOND = 20.0;

    private FileLoader() {
    }

    /** The animations of assets/NAMESPACE/PATH, or null if there is no such file. */
    public static BakedAnimations loadAnimations(ResourceLocation location) {
        JsonObject root = readJson(location);
        if (root == null) {
            return null;
        }
        Map<String, Animation> animations = new LinkedHashMap<>();
        JsonObject animationsJson = root.has("animations") ? root.getAsJsonObject("animations") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : animationsJson.entrySet()) {
            animations.put(entry.getKey(), readAnimation(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
        return new BakedAnimations(animations);
    }

    /** The bone tree of assets/NAMESPACE/PATH, or null if there is no such file. */
    public static BakedGeoModel loadModel(ResourceLocation location) {
        JsonObject root = readJson(location);
        if (root == null) {
            return null;
        }
        JsonArray geometries = root.has("minecraft:geometry") ? root.getAsJsonArray("minecraft:geometry") : new JsonArray();
        Map<String, JsonObject> bonesByName = new LinkedHashMap<>();
        if (!geometries.isEmpty()) {
            JsonObject geometry = geometries.get(0).getAsJsonObject();
            if (geometry.has("bones")) {
                for (JsonElement boneJson : geometry.getAsJsonArray("bones")) {
                    JsonObject bone = boneJson.getAsJsonObject();
                    bonesByName.put(bone.get("name").getAsString(), bone);
                }
            }
        }
        Map<String, GeoBone> made = new HashMap<>();
        List<GeoBone> topLevel = new ArrayList<>();
        for (String name : bonesByName.keySet()) {
            makeBone(name, bonesByName, made, topLevel);
        }
        return new BakedGeoModel(topLevel);
    }

    private static GeoBone makeBone(String name, Map<String, JsonObject> bonesByName, Map<String, GeoBone> made,
            List<GeoBone> topLevel) {
        GeoBone existing = made.get(name);
        if (existing != null) {
            return existing;
        }
        JsonObject json = bonesByName.get(name);
        GeoBone parent = null;
        if (json.has("parent") && bonesByName.containsKey(json.get("parent").getAsString())) {
            parent = makeBone(json.get("parent").getAsString(), bonesByName, made, topLevel);
        }
        // A bone gets only its name and parent here. Its pivot, rotation and cubes from the JSON
        // are ignored, so every bone starts at the origin with no shape.
        GeoBone bone = new GeoBone(parent, name);
        made.put(name, bone);
        if (parent == null) {
            topLevel.add(bone);
        }
        return bone;
    }

    private static Animation readAnimation(String name, JsonObject json) {
        List<BoneAnimation> boneAnimations = new ArrayList<>();
        double lastKeyframeTick = 0.0;
        if (json.has("bones")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("bones").entrySet()) {
                JsonObject bone = entry.getValue().getAsJsonObject();
                BoneAnimation boneAnimation = new BoneAnimation(entry.getKey(),
                        readKeyframes(bone.get("rotation"), true),
                        readKeyframes(bone.get("position"), false),
                        readKeyframes(bone.get("scale"), false));
                boneAnimations.add(boneAnimation);
                lastKeyframeTick = Math.max(lastKeyframeTick, Math.max(
                        boneAnimation.rotationKeyFrames().getLastKeyframeTime(),
                        Math.max(boneAnimation.positionKeyFrames().getLastKeyframeTime(),
                                boneAnimation.scaleKeyFrames().getLastKeyframeTime())));
            }
        }

        List<ParticleKeyframeData> particles = new ArrayList<>();
        if (json.has("particle_effects")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("particle_effects").entrySet()) {
                double tick = Double.parseDouble(entry.getKey()) * TICKS_PER_SECOND;
                List<JsonElement> effects = new ArrayList<>();
                if (entry.getValue().isJsonArray()) {
                    entry.getValue().getAsJsonArray().forEach(effects::add);
                } else {
                    effects.add(entry.getValue());
                }
                for (JsonElement effectJson : effects) {
                    JsonObject effect = effectJson.getAsJsonObject();
                    particles.add(new ParticleKeyframeData(tick, readString(effect, "effect"),
                            readString(effect, "locator"), readString(effect, "pre_effect_script")));
                    lastKeyframeTick = Math.max(lastKeyframeTick, tick);
                }
            }
        }
        particles.sort((first, second) -> Double.compare(first.getStartTick(), second.getStartTick()));

        double length = json.has("animation_length")
                ? json.get("animation_length").getAsDouble() * TICKS_PER_SECOND
                : lastKeyframeTick;
        return new Animation(name, length, readLoopType(json.get("loop")),
                boneAnimations.toArray(new BoneAnimation[0]), new Animation.Keyframes(particles));
    }

    private static Animation.LoopType readLoopType(JsonElement loop) {
        if (loop == null || !loop.isJsonPrimitive()) {
            return Animation.LoopType.PLAY_ONCE;
        }
        if (loop.getAsJsonPrimitive().isBoolean()) {
            return loop.getAsBoolean() ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE;
        }
        return "hold_on_last_frame".equals(loop.getAsString())
                ? Animation.LoopType.HOLD_ON_LAST_FRAME
                : Animation.LoopType.PLAY_ONCE;
    }

    /**
     * Keyframes of one bone property: either a single value, or an object of "seconds": value, where a value is a
     * vector, or {"vector": ..., "easing": ...}, or {"pre": ..., "post": ...}. Each keyframe lasts from the
     * previous time to its own and moves from the previous value (its "post") to its own (its "pre").
     */
    private static KeyframeStack<Keyframe<MathValue>> readKeyframes(JsonElement json, boolean degrees) {
        if (json == null) {
            return new KeyframeStack<>();
        }
        TreeMap<Double, JsonElement> byTick = new TreeMap<>();
        if (json.isJsonObject() && !isKeyframeObject(json.getAsJsonObject())) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                byTick.put(Double.parseDouble(entry.getKey()) * TICKS_PER_SECOND, entry.getValue());
            }
        } else {
            byTick.put(0.0, json);
        }

        List<List<Keyframe<MathValue>>> axes = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        double previousTick = 0.0;
        double[] previousValue = null;
        for (Map.Entry<Double, JsonElement> entry : byTick.entrySet()) {
            JsonElement value = entry.getValue();
            double[] pre = readVector(keyframePart(value, "pre"), 0.0);
            double[] post = readVector(keyframePart(value, "post"), 0.0);
            EasingType easing = value.isJsonObject() && value.getAsJsonObject().has("easing")
                    ? EasingType.fromName(value.getAsJsonObject().get("easing").getAsString())
                    : EasingType.LINEAR;
            double[] start = previousValue == null ? pre : previousValue;
            for (int axis = 0; axis < 3; axis++) {
                // Easing arguments ("easingArgs") are never read, and each keyframe gets an empty
                // list. Easings that take arguments therefore run with none in this stub, whereas
                // GeckoLib passes the file's values through.
                axes.get(axis).add(new Keyframe<>(entry.getKey() - previousTick,
                        constant(start[axis], degrees), constant(pre[axis], degrees), easing, List.of()));
            }
            previousTick = entry.getKey();
            previousValue = post;
        }
        return new KeyframeStack<>(axes.get(0), axes.get(1), axes.get(2));
    }

    private static boolean isKeyframeObject(JsonObject json) {
        return json.has("vector") || json.has("pre") || json.has("post");
    }

    /** The "pre" or "post" value of a keyframe entry (a plain vector is both). */
    private static JsonElement keyframePart(JsonElement value, String part) {
        if (!value.isJsonObject()) {
            return value;
        }
        JsonObject object = value.getAsJsonObject();
        if (object.has("vector")) {
            return object.get("vector");
        }
        if (object.has(part)) {
            return object.get(part);
        }
        return object.has("pre") ? object.get("pre") : object.get("post");
    }

    private static MathValue constant(double value, boolean degrees) {
        return new Constant(degrees ? Math.toRadians(value) : value);
    }

    /** A vector [x, y, z], a single number for all three, or an object {"vector": [...]}. */
    private static double[] readVector(JsonElement json, double missing) {
        if (json == null || json.isJsonNull()) {
            return new double[] {missing, missing, missing};
        }
        if (json.isJsonObject() && json.getAsJsonObject().has("vector")) {
            return readVector(json.getAsJsonObject().get("vector"), missing);
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            double[] vector = new double[3];
            for (int axis = 0; axis < 3; axis++) {
                vector[axis] = axis < array.size() ? readNumber(array.get(axis)) : missing;
            }
            return vector;
        }
        double single = readNumber(json);
        return new double[] {single, single, single};
    }

    private static double readNumber(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return json.getAsDouble();
        }
        try {
            return Double.parseDouble(json.getAsString().trim());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return 0.0;
        }
    }

    private static String readString(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    private static JsonObject readJson(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream stream = FileLoader.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }
}
