// Stand-in for software.bernie.geckolib.animation.AnimationState: what a controller's state handler sees in one frame.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final Map<DataTicket<?>, Object> extraData = new HashMap<>();
    private AnimationController<T> controller;

    public AnimationState(T animatable, float partialTick) {
        this.animatable = animatable;
        this.partialTick = partialTick;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    /** Points the state at the controller whose handler is about to run. */
    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    /** Extra render data put in by the renderer (the stack, entity, slot...); null when absent. */
    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> dataTicket) {
        return (D) this.extraData.get(dataTicket);
    }

    public <D> void setData(DataTicket<D> dataTicket, D data) {
        this.extraData.put(dataTicket, data);
    }

    /** Asks the current controller to play the animation. */
    public void setAnimation(RawAnimation animation) {
        this.controller.setAnimation(animation);
    }

    /** Asks the current controller to play the animation and answers CONTINUE. */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
