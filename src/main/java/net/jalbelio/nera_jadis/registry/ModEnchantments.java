/*
 * Holds only a resource key that names the nera_jadis:sword_bone_martyr_sky enchantment, and
 * nothing is registered here. Resolving the key needs registry access, and it finds an entry only
 * if an enchantment with that id is loaded.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ModEnchantments {
    public static final ResourceKey<Enchantment> SWORD_BONE_MARTYR_SKY = ResourceKey.create(
            Registries.ENCHANTMENT,
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "sword_bone_martyr_sky")
    );

    private ModEnchantments() {
    }
}
