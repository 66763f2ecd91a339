// Stand-in for net.minecraft.world.item.ArmorMaterials: the vanilla armour materials the mod uses.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvents;

public final class ArmorMaterials {
    /**
     * The equip sound here is the diamond one, unlike the game's netherite material.
     */
    public static final Holder<ArmorMaterial> NETHERITE = Holder.direct(new ArmorMaterial(
            Map.of(ArmorItem.Type.BOOTS, 3, ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.CHESTPLATE, 8,
                    ArmorItem.Type.HELMET, 3),
            15, SoundEvents.ARMOR_EQUIP_DIAMOND, 3.0F, 0.1F));

    private ArmorMaterials() {
    }
}
