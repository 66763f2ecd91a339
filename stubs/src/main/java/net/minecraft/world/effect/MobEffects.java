// Stand-in for net.minecraft.world.effect.MobEffects: the vanilla status effects the mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = effect("speed", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> DAMAGE_BOOST = effect("strength", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> JUMP = effect("jump_boost", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> REGENERATION = effect("regeneration", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> NIGHT_VISION = effect("night_vision", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> LEVITATION = effect("levitation", MobEffectCategory.HARMFUL);

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name, MobEffectCategory category) {
        // A direct holder with no registry key, unlike the game's registered effect holders.
        return Holder.direct(new MobEffect(category, "effect.minecraft." + name));
    }
}
