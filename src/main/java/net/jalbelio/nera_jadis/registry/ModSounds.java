/*
 * Registers eleven sound events in the "nera_jadis" namespace through a deferred register, each
 * exposed as a holder to be resolved and played later. Each supplier builds its event from a
 * location whose path equals its registry name, so the registry id and the sound's own location
 * line up. The events are created lazily when the registry event fires, and only after register
 * has attached the deferred register to the mod event bus. Before that, reading a holder's value
 * is not possible.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private ModSounds() {}

    /**
     * This register uses the same namespace as the particle register but a separate registry, so
     * matching names across the two do not collide.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "nera_jadis");

    /**
     * A variable-range event scales how far it can be heard with the playing volume: 16 blocks up
     * to volume 1, then 16 times the volume, so volume 2 reaches 32 blocks. When adding entries,
     * keep the register name and the path here identical.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WATER_CANNON_RELEASE =
            SOUND_EVENTS.register("water_cannon_release",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "water_cannon_release")));

    public static final DeferredHolder<SoundEvent, SoundEvent> ROCK_CANNON_CHARGE =
            SOUND_EVENTS.register("rock_cannon_charge",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "rock_cannon_charge")));

    /**
     * "hellfire_charge" also names a particle type, and "light_tachi" does too; because sound
     * events and particle types are separate registries, both ids can coexist.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HELLFIRE_CHARGE =
            SOUND_EVENTS.register("hellfire_charge",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "hellfire_charge")));

    public static final DeferredHolder<SoundEvent, SoundEvent> HELLFIRE_LAUNCH =
            SOUND_EVENTS.register("hellfire_launch",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "hellfire_launch")));

    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHT_TACHI =
            SOUND_EVENTS.register("light_tachi",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "light_tachi")));

    public static final DeferredHolder<SoundEvent, SoundEvent> CHANTING_DEMON_BINDING =
            SOUND_EVENTS.register("chanting_demon_binding",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "chanting_demon_binding")));

    public static final DeferredHolder<SoundEvent, SoundEvent> CHANTING_DEMON_BINDING_IMPACT =
            SOUND_EVENTS.register("chanting_demon_binding_impact",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "chanting_demon_binding_impact")));

    public static final DeferredHolder<SoundEvent, SoundEvent> FATE_BOND_FUSION =
            SOUND_EVENTS.register("fate_bond_fusion",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "fate_bond_fusion")));

    public static final DeferredHolder<SoundEvent, SoundEvent> TIME_DOMAIN =
            SOUND_EVENTS.register("time_domain",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "time_domain")));

    public static final DeferredHolder<SoundEvent, SoundEvent> TIME_RAY_START =
            SOUND_EVENTS.register("time_ray_start",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "time_ray_start")));

    public static final DeferredHolder<SoundEvent, SoundEvent> TIME_RAY_RELEASE =
            SOUND_EVENTS.register("time_ray_release",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("nera_jadis", "time_ray_release")));

    /**
     * Must be called on the mod event bus during mod construction; ModRegistries.register does
     * this alongside the other registers.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
