// Stand-in for net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only a subset of the game's sounds, each registered under the default namespace as a
 * variable-range event.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    /**
     * Holder.direct wraps the sound itself, unlike the game, which hands out the registry's
     * reference holder for these sounds.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_DIAMOND = Holder.direct(register("armor_equip_diamond"));
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BUBBLE_COLUMN_BUBBLE_POP = register("bubble_column_bubble_pop");
    public static final SoundEvent BUBBLE_COLUMN_WHIRLPOOL_AMBIENT = register("bubble_column_whirlpool_ambient");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(register("generic_explode"));
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("illusioner_mirror_move");
    public static final SoundEvent ILLUSIONER_PREPARE_MIRROR = register("illusioner_prepare_mirror");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("respawn_anchor_charge");
    public static final SoundEvent SCULK_CATALYST_BLOOM = register("sculk_catalyst_bloom");
    public static final SoundEvent SHIELD_BREAK = register("shield_break");
    public static final SoundEvent STONE_BREAK = register("stone_break");
    public static final SoundEvent TRIDENT_HIT = register("trident_hit");
    public static final SoundEvent TRIDENT_RETURN = register("trident_return");
    public static final Holder<SoundEvent> TRIDENT_RIPTIDE_1 = Holder.direct(register("trident_riptide_1"));
    public static final Holder<SoundEvent> TRIDENT_THROW = Holder.direct(register("trident_throw"));
    public static final SoundEvent WARDEN_ROAR = register("warden_roar");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
