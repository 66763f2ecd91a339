// Stand-in for software.bernie.geckolib.cache.GeckoLibCache: the loaded models and animations, by resource location.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.FileLoader;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Files are read from the classpath (assets/NAMESPACE/PATH) the first time they are asked for. A file that is
 * not there gives no entry (get answers null).
 */
public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedAnimations> ANIMATIONS = new LoadingMap<>() {
        @Override
        protected BakedAnimations load(ResourceLocation location) {
            return FileLoader.loadAnimations(location);
        }
    };
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new LoadingMap<>() {
        @Override
        protected BakedGeoModel load(ResourceLocation location) {
            return FileLoader.loadModel(location);
        }
    };

    private GeckoLibCache() {
    }

    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return MODELS;
    }

    /** A map that loads a missing key's file on get, and keeps the result (a missing file is asked again). */
    private abstract static class LoadingMap<V> extends HashMap<ResourceLocation, V> {
        protected abstract V load(ResourceLocation location);

        @Override
        public V get(Object key) {
            V value = super.get(key);
            if (value == null && key instanceof ResourceLocation location) {
                value = load(location);
                if (value != null) {
                    put(location, value);
                }
            }
            return value;
        }
    }
}
