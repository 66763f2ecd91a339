// Stand-in for software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData: a particle keyframe of an animation.
package software.bernie.geckolib.animation.keyframe.event.data;

public final class ParticleKeyframeData {
    private final double startTick;
    private final String effect;
    private final String locator;
    private final String script;

    public ParticleKeyframeData(double startTick, String effect, String locator, String script) {
        this.startTick = startTick;
        this.effect = effect;
        this.locator = locator;
        this.script = script;
    }

    /** When it fires, in ticks from the animation's start. */
    public double getStartTick() {
        return this.startTick;
    }

    public String getEffect() {
        return this.effect;
    }

    public String getLocator() {
        return this.locator;
    }
}
