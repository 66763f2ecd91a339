// Stand-in for software.bernie.geckolib.model.GeoModel: names an animatable's model, texture and animation files, and animates it.
package software.bernie.geckolib.model;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoModel<T extends GeoAnimatable> {
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The model file as asked by a renderer; by default the same as {@link #getModelResource(GeoAnimatable)}. */
    public ResourceLocation getModelResource(T animatable, GeoRenderer<T> renderer) {
        return getModelResource(animatable);
    }

    /** The texture as asked by a renderer; by default the same as {@link #getTextureResource(GeoAnimatable)}. */
    public ResourceLocation getTextureResource(T animatable, GeoRenderer<T> renderer) {
        return getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /**
     * The baked model of a .geo.json file, which becomes the model {@link #getBone} looks in. A file that is not
     * on the classpath gives a model without bones.
     */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model == null) {
            model = new BakedGeoModel(List.of());
        }
        this.currentModel = model;
        return model;
    }

    /** A bone of the model last baked for rendering. */
    public Optional<GeoBone> getBone(String name) {
        return this.currentModel == null ? Optional.empty() : this.currentModel.getBone(name);
    }

    /** A named animation of the animatable's animation file, or null. */
    public Animation getAnimation(T animatable, String name) {
        BakedAnimations animations = GeckoLibCache.getBakedAnimations().get(getAnimationResource(animatable));
        return animations == null ? null : animations.getAnimation(name);
    }

    /**
     * One animation frame: every controller of the instance processed at the
     * tick, then {@link #setCustomAnimations}.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, double tick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(this, animationState, tick);
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Hook for code-driven bone changes after the controllers ran. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
