/*
 * Holds the resource key for the nera_jadis:judgment_arena dimension. The key only names the
 * level, and a lookup with it finds a level only if one with that id is loaded.
 */
package net.jalbelio.nera_jadis.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class ModDimensions {
    private ModDimensions() {}

    public static final ResourceKey<Level> JUDGMENT_ARENA = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "judgment_arena")
    );
}
