/*
 * Sets up a NeoForge deferred register for particle types in the "nera_jadis" namespace and queues
 * fourteen simple particle types on it. Each one is exposed as a holder that other code resolves
 * once registration has run. The suppliers only build each SimpleParticleType when the registry
 * event fires, so the holders must not be read during static initialization. Nothing here reaches
 * the game registry until register attaches the deferred register to the mod event bus.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for all custom particle types.
 */
public final class ModParticleTypes {
    private ModParticleTypes() {
    }

    /**
     * Each name passed to register below becomes the id nera_jadis:<name>, so names must be unique
     * within this register and must match the particle asset files.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, "nera_jadis");

    /**
     * The false argument leaves these particles subject to the client's particle-density limiting
     * rather than forcing them to always show; every entry here uses the same setting.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RED_GLOW_FLAME =
            PARTICLE_TYPES.register("red_glow_flame", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLUE_GLOW_FLAME =
            PARTICLE_TYPES.register("blue_glow_flame", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PURPLE_GLOW =
            PARTICLE_TYPES.register("purple_glow", () -> new SimpleParticleType(false));

    /**
     * The registry path "shuijuji" differs from the field name, and assets and commands refer to
     * this path, not to WATER_GATHER.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WATER_GATHER =
            PARTICLE_TYPES.register("shuijuji", () -> new SimpleParticleType(false));

    /**
     * This registry path, "shuipao", is likewise unrelated to the field name WATER_CANNON, and
     * assets and commands must use the path.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WATER_CANNON =
            PARTICLE_TYPES.register("shuipao", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ROCK_CANNON_DUST =
            PARTICLE_TYPES.register("rock_cannon_dust", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HELLFIRE_CHARGE =
            PARTICLE_TYPES.register("hellfire_charge", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LIGHT_TACHI =
            PARTICLE_TYPES.register("light_tachi", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHANTING_DEMON_BINDING_GATHER =
            PARTICLE_TYPES.register("chanting_demon_binding_gather", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHANTING_DEMON_BINDING_EXPLOSION =
            PARTICLE_TYPES.register("chanting_demon_binding_explosion", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FUSION_TORNADO =
            PARTICLE_TYPES.register("fusion_tornado", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TIME_DOMAIN_CHARGE_END_ROD =
            PARTICLE_TYPES.register("time_domain_charge_end_rod", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TIME_DOMAIN_CHARGE_ENCHANT =
            PARTICLE_TYPES.register("time_domain_charge_enchant", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TIME_DOMAIN_CHARGE_PORTAL =
            PARTICLE_TYPES.register("time_domain_charge_portal", () -> new SimpleParticleType(false));

    /**
     * Call this once with the mod's event bus during mod construction; ModRegistries.register does
     * so.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
