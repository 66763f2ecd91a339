// Stand-in for net.minecraft.world.item.enchantment.Enchantment: a data-defined enchantment (description key, max level).
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
}
