// Stand-in for net.minecraft.core.particles.ParticleTypes: the vanilla particle kinds the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE = register("bubble");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType FLASH = register("flash");
    public static final SimpleParticleType LAVA = register("lava");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType SOUL = register("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType SPLASH = register("splash");
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying");
    /** The kind of coloured dust particles (DustParticleOptions). */
    public static final ParticleType<DustParticleOptions> DUST =
            BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace("dust"), new ParticleType<>(false) { });

    private ParticleTypes() {
    }

    /**
     * Every kind here passes false as the constructor flag; in Minecraft some kinds, such as
     * explosion_emitter, pass true.
     */
    private static SimpleParticleType register(String name) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
