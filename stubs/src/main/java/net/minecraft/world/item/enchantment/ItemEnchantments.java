// Stand-in for net.minecraft.world.item.enchantment.ItemEnchantments: the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public record ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    public ItemEnchantments {
        // Minecraft rejects levels below 0 or above 255; this stub has no check.
        levels = Map.copyOf(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    /** A copy with the level set (0 or less removes it). */
    public ItemEnchantments withLevel(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> changed = new LinkedHashMap<>(levels);
        if (level <= 0) {
            changed.remove(enchantment);
        } else {
            changed.put(enchantment, level);
        }
        return new ItemEnchantments(changed);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }
}
