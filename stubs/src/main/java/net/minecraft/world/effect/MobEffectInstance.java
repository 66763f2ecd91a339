// Stand-in for net.minecraft.world.effect.MobEffectInstance: an effect on an entity with amplifier and ticks left.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    public boolean isAmbient() {
        return this.ambient;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean showIcon() {
        return this.showIcon;
    }

    public boolean isInfiniteDuration() {
        return this.duration == INFINITE_DURATION;
    }

    /** Counts one tick down; returns whether the effect is still running. */
    public boolean tick() {
        // Only counts down; the game's tick takes the entity and also runs the effect's per-tick
        // work, such as regeneration healing, and brings back a hidden weaker effect when this one
        // ends.
        if (this.isInfiniteDuration()) {
            return true;
        }
        if (this.duration > 0) {
            this.duration--;
        }
        return this.duration > 0;
    }

    @Override
    public String toString() {
        String time = this.isInfiniteDuration() ? "infinite" : this.duration + "t";
        return this.effect.value().getDescriptionId() + " x" + (this.amplifier + 1) + " " + time;
    }
}
