// Stand-in for software.bernie.geckolib.animation.AnimationController: plays the animations its state handler asks for.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.animation.keyframe.AnimationPoint;
import software.bernie.geckolib.animation.keyframe.event.ParticleKeyframeEvent;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.model.GeoModel;

/**
 * Each frame the renderer calls {@link #process}: a triggered animation plays until it ends; otherwise the state
 * handler picks the animation. A newly picked animation starts over; its stages play in order (once, looped, or
 * held on the last frame). Particle keyframes passed since the last frame go to the particle handler, and the
 * bones of the current animation are posed on the baked model.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private ParticleKeyframeHandler<T> particleKeyframeHandler;

    private RawAnimation requestedAnimation;
    private RawAnimation currentRawAnimation;
    private RawAnimation triggeredAnimation;
    private String triggeredAnimationName;
    private boolean needsRestart;
    private double startTick;
    private State animationState = State.STOPPED;
    private Animation currentAnimation;
    private int currentStageIndex = -1;
    private double currentStageTick = -1.0;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return this.name;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    public int getTransitionLength() {
        return this.transitionLength;
    }

    public State getAnimationState() {
        return this.animationState;
    }

    /** The animation queue being played, or null. */
    public RawAnimation getCurrentRawAnimation() {
        return this.currentRawAnimation;
    }

    /** The baked animation of the current stage, or null. */
    public Animation getCurrentAnimation() {
        return this.currentAnimation;
    }

    /** The tick reached in the current stage's animation, or -1 when nothing plays. */
    public double getCurrentStageTick() {
        return this.currentStageTick;
    }

    public boolean isPlayingTriggeredAnimation() {
        return this.triggeredAnimation != null;
    }

    public String getTriggeredAnimationName() {
        return this.triggeredAnimationName;
    }

    /** Names an animation that {@link #tryTriggerAnimation} can start later. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        this.triggerableAnimations.put(name, animation);
        return this;
    }

    public AnimationController<T> setParticleKeyframeHandler(ParticleKeyframeHandler<T> handler) {
        this.particleKeyframeHandler = handler;
        return this;
    }

    /** Starts the named triggerable animation from its beginning; false if the controller has none by that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = this.triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        this.triggeredAnimation = animation;
        this.triggeredAnimationName = animName;
        this.needsRestart = true;
        this.animationState = State.RUNNING;
        return true;
    }

    /** Called (through the animation state) by the state handler with the animation it wants. */
    public void setAnimation(RawAnimation animation) {
        this.requestedAnimation = animation;
    }

    /** Makes the current animation start over on the next frame. */
    public void forceAnimationReset() {
        this.needsRestart = true;
    }

    public void stop() {
        this.currentRawAnimation = null;
        this.currentAnimation = null;
        this.currentStageIndex = -1;
        this.currentStageTick = -1.0;
        this.animationState = State.STOPPED;
    }

    /** Runs one frame at the animatable's tick (see the class comment). */
    public void process(GeoModel<T> model, AnimationState<T> state, double tick, BakedGeoModel bakedModel) {
        state.withController(this);
        RawAnimation wanted = this.triggeredAnimation;
        if (wanted == null) {
            this.requestedAnimation = null;
            PlayState playState = this.stateHandler.handle(state);
            if (playState == PlayState.STOP || this.requestedAnimation == null) {
                stop();
                return;
            }
            wanted = this.requestedAnimation;
        }

        if (this.needsRestart || !wanted.equals(this.currentRawAnimation)) {
            this.currentRawAnimation = wanted;
            this.startTick = tick;
            this.currentStageIndex = -1;
            this.currentStageTick = -1.0;
            this.needsRestart = false;
        }
        this.animationState = State.RUNNING;
        advance(model, Math.max(0.0, tick - this.startTick), bakedModel);
    }

    private void advance(GeoModel<T> model, double elapsed, BakedGeoModel bakedModel) {
        List<RawAnimation.Stage> stages = this.currentRawAnimation.getAnimationStages();
        double remaining = elapsed;
        for (int index = 0; index < stages.size(); index++) {
            RawAnimation.Stage stage = stages.get(index);
            Animation animation = model.getAnimation(this.animatable, stage.animationName());
            double length = animation == null ? 0.0 : animation.length();
            Animation.LoopType loopType = stage.loopType();
            if (loopType == Animation.LoopType.DEFAULT) {
                loopType = animation == null ? Animation.LoopType.PLAY_ONCE : animation.loopType();
            }

            double stageTick;
            if (loopType == Animation.LoopType.LOOP) {
                stageTick = length > 0.0 ? remaining % length : 0.0;
            } else if (loopType == Animation.LoopType.HOLD_ON_LAST_FRAME) {
                stageTick = Math.min(remaining, length);
            } else if (remaining < length) {
                stageTick = remaining;
            } else {
                remaining -= length;
                continue;
            }
            enterStage(index, animation, stageTick, length);
            if (animation != null && bakedModel != null) {
                poseBones(animation, stageTick, bakedModel);
            }
            return;
        }

        // Every stage has played once: the queue is over.
        if (this.triggeredAnimation != null) {
            this.triggeredAnimation = null;
            this.triggeredAnimationName = null;
        }
        this.currentAnimation = null;
        this.currentStageIndex = -1;
        this.currentStageTick = -1.0;
        this.animationState = State.STOPPED;
    }

    private void enterStage(int index, Animation animation, double stageTick, double length) {
        if (animation != null) {
            if (index != this.currentStageIndex) {
                fireParticleKeyframes(animation, -1.0, stageTick);
            } else if (stageTick >= this.currentStageTick) {
                fireParticleKeyframes(animation, this.currentStageTick, stageTick);
            } else {
                // Looped around since the last frame.
                fireParticleKeyframes(animation, this.currentStageTick, length);
                fireParticleKeyframes(animation, -1.0, stageTick);
            }
        }
        this.currentStageIndex = index;
        this.currentStageTick = stageTick;
        this.currentAnimation = animation;
    }

    /** Fires the particle keyframes with from < start tick <= to. */
    private void fireParticleKeyframes(Animation animation, double from, double to) {
        if (this.particleKeyframeHandler == null) {
            return;
        }
        for (ParticleKeyframeData keyframe : animation.keyFrames().particles()) {
            if (keyframe.getStartTick() > from && keyframe.getStartTick() <= to) {
                this.particleKeyframeHandler.handle(new ParticleKeyframeEvent<>(this.animatable, to, this, keyframe));
            }
        }
    }

    private static void poseBones(Animation animation, double stageTick, BakedGeoModel bakedModel) {
        for (BoneAnimation boneAnimation : animation.boneAnimations()) {
            bakedModel.getBone(boneAnimation.boneName()).ifPresent(bone -> poseBone(bone, boneAnimation, stageTick));
        }
    }

    private static void poseBone(GeoBone bone, BoneAnimation animation, double stageTick) {
        KeyframeStack<Keyframe<MathValue>> rotation = animation.rotationKeyFrames();
        if (!rotation.xKeyframes().isEmpty() || !rotation.yKeyframes().isEmpty() || !rotation.zKeyframes().isEmpty()) {
            bone.updateRotation(
                    bone.getInitialRotX() + (float) sample(rotation.xKeyframes(), stageTick, 0.0),
                    bone.getInitialRotY() + (float) sample(rotation.yKeyframes(), stageTick, 0.0),
                    bone.getInitialRotZ() + (float) sample(rotation.zKeyframes(), stageTick, 0.0));
        }
        KeyframeStack<Keyframe<MathValue>> position = animation.positionKeyFrames();
        if (!position.xKeyframes().isEmpty() || !position.yKeyframes().isEmpty() || !position.zKeyframes().isEmpty()) {
            bone.updatePosition(
                    (float) sample(position.xKeyframes(), stageTick, 0.0),
                    (float) sample(position.yKeyframes(), stageTick, 0.0),
                    (float) sample(position.zKeyframes(), stageTick, 0.0));
        }
        KeyframeStack<Keyframe<MathValue>> scale = animation.scaleKeyFrames();
        if (!scale.xKeyframes().isEmpty() || !scale.yKeyframes().isEmpty() || !scale.zKeyframes().isEmpty()) {
            bone.updateScale(
                    (float) sample(scale.xKeyframes(), stageTick, 1.0),
                    (float) sample(scale.yKeyframes(), stageTick, 1.0),
                    (float) sample(scale.zKeyframes(), stageTick, 1.0));
        }
    }

    /** The value of one axis at the tick: keyframes follow each other, each lasting its length. */
    private static double sample(List<Keyframe<MathValue>> keyframes, double tick, double noKeyframeValue) {
        if (keyframes.isEmpty()) {
            return noKeyframeValue;
        }
        double keyframeStart = 0.0;
        for (Keyframe<MathValue> keyframe : keyframes) {
            double keyframeEnd = keyframeStart + keyframe.length();
            if (tick < keyframeEnd) {
                double localTick = Math.max(0.0, tick - keyframeStart);
                return keyframe.easingType().apply(new AnimationPoint(keyframe, localTick, keyframe.length(),
                        keyframe.startValue().get(), keyframe.endValue().get()));
            }
            keyframeStart = keyframeEnd;
        }
        return keyframes.getLast().endValue().get();
    }

    /** Where a controller is in playing. */
    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    /** Picks the animation to play each frame. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    /** Told of every particle keyframe the playing animation passes. */
    @FunctionalInterface
    public interface ParticleKeyframeHandler<A extends GeoAnimatable> {
        void handle(ParticleKeyframeEvent<A> event);
    }
}
