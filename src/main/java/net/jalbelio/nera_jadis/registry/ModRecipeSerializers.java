/*
 * Holds the mod's deferred register of recipe serializers in the nera_jadis namespace and attaches
 * it to the mod event bus.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for the mod's recipe serializers.
 */
public final class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "nera_jadis");

    private ModRecipeSerializers() {
    }

    public static void register(IEventBus modEventBus) {
        // NeoForge allows this only once per register, with the mod's own bus.
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
