// Stand-in for software.bernie.geckolib.animation.AnimationController: plays the animations its state handler asks for.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.event.ParticleKeyframeEvent;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.model.GeoModel;

/**
 * Each frame the renderer calls {@link #process}: a triggered animation plays until it ends; otherwise the state
 * handler picks the animation. A newly picked animation starts over; its stages play in order (once, looped, or
 * held on the last frame). Particle keyframes passed since the last frame go to the particle handler.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private ParticleKeyframeHandler<T> particleKeyframeHandler;

    private RawAnimation requestedAnimation;
    private RawAnimation currentRawAnimation;
    private RawAnimation triggeredAnimation;
    private boolean needsRestart;
    private double startTick;
    private int currentStageIndex = -1;
    private double currentStageTick = -1.0;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return this.name;
    }

    public T getAnimatable() {
        return this.animatable;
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
        this.needsRestart = true;
        return true;
    }

    /** Called (through the animation state) by the state handler with the animation it wants. */
    public void setAnimation(RawAnimation animation) {
        this.requestedAnimation = animation;
    }

    public void stop() {
        this.currentRawAnimation = null;
        this.currentStageIndex = -1;
        this.currentStageTick = -1.0;
    }

    /** Runs one frame at the animatable's tick (see the class comment). */
    public void process(GeoModel<T> model, AnimationState<T> state, double tick) {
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
        advance(model, Math.max(0.0, tick - this.startTick));
    }

    private void advance(GeoModel<T> model, double elapsed) {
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
            return;
        }

        // Every stage has played once: the queue is over.
        this.triggeredAnimation = null;
        this.currentStageIndex = -1;
        this.currentStageTick = -1.0;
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
