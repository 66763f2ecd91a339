// Stand-in for net.minecraft.world.item.Tier: a tool material (durability, speed, damage bonus).
package net.minecraft.world.item;

public interface Tier {

    float getAttackDamageBonus();
}
