// Stand-in for software.bernie.geckolib.animation.RawAnimation: a queue of named animations to play in order.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Plays the animation once, then the next stage. */
    public RawAnimation thenPlay(String animationName) {
        return then(animationName, Animation.LoopType.PLAY_ONCE);
    }

    /** Loops the animation; later stages never start. */
    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    /** Plays the animation once and stays on its last frame. */
    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, Animation.LoopType.HOLD_ON_LAST_FRAME);
    }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        this.animationList.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return List.copyOf(this.animationList);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RawAnimation raw && this.animationList.equals(raw.animationList);
    }

    @Override
    public int hashCode() {
        return this.animationList.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + this.animationList;
    }

    /** One animation of the queue and how it loops. */
    public record Stage(String animationName, Animation.LoopType loopType) {
    }
}
