// Stand-in for net.minecraft.world.item.Tiers: the vanilla tool materials the mod uses.
package net.minecraft.world.item;

/**
 * Unlike Minecraft's Tiers, this stub has only a diamond tier and exposes only its attack damage
 * bonus.
 */
public enum Tiers implements Tier {
    DIAMOND(1561, 8.0F, 3.0F, 10);

    private final int uses;
    private final float speed;
    private final float damageBonus;
    private final int enchantmentValue;

    Tiers(int uses, float speed, float damageBonus, int enchantmentValue) {
        this.uses = uses;
        this.speed = speed;
        this.damageBonus = damageBonus;
        this.enchantmentValue = enchantmentValue;
    }

    @Override
    public float getAttackDamageBonus() {
        return damageBonus;
    }
}
