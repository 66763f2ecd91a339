// Stand-in for net.minecraft.world.effect.MobEffect: a kind of status effect (speed, regeneration...).
package net.minecraft.world.effect;

/**
 * Built from a description id instead of the game's colour argument.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final String descriptionId;

    protected MobEffect(MobEffectCategory category, String descriptionId) {
        this.category = category;
        this.descriptionId = descriptionId;
    }

    public MobEffectCategory getCategory() {
        return this.category;
    }

    public boolean isBeneficial() {
        return this.category == MobEffectCategory.BENEFICIAL;
    }

    public String getDescriptionId() {
        return this.descriptionId;
    }

    @Override
    public String toString() {
        return this.descriptionId;
    }
}
