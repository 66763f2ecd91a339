/*
 * Boots the game and checks in a single test that the mod's registrations are in place: its
 * entries in the item, entity type, particle and creative tab registries, its payloads in each
 * direction, its two commands, and on the client its key mappings, renderers, particle providers
 * and GUI layers. The counts are exact, so adding or removing any registration means changing the
 * matching number here.
 */
package net.jalbelio.nera_jadis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** L1: booted through the stand-in loader, everything the mod registers is there. */
class ModLoadTest {
    @Test
    void bootRegistersTheWholeMod() {
        StandInLoader game = StandInLoader.boot();
        assertInstanceOf(NeraJadis.class, game.mods().get(NeraJadis.MOD_ID));
        // The mod is booted here without epicfight loaded.
        assertFalse(ModList.get().isLoaded("epicfight"));

        // ours counts only keys in the mod's namespace, so these figures leave out vanilla
        // entries.
        assertEquals(28, ours(BuiltInRegistries.ITEM));
        assertEquals(12, ours(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(14, ours(BuiltInRegistries.PARTICLE_TYPE));
        assertEquals(4, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertNotNull(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("nera_jadis", "judgment")));

        // Payload types registered per direction: 8 sent to the server and 11 sent to the client.
        assertEquals(8, NetworkRegistry.getRegistrations(NetworkRegistry.Direction.TO_SERVER).size());
        assertEquals(11, NetworkRegistry.getRegistrations(NetworkRegistry.Direction.TO_CLIENT).size());

        // Game-bus listeners: the two RegisterCommandsEvent listeners put their commands in.
        assertNotNull(game.server().getCommands().getDispatcher().getRoot().getChild("cd"));
        assertNotNull(game.server().getCommands().getDispatcher().getRoot().getChild("npc"));

        Minecraft minecraft = Minecraft.getInstance();
        // The key mappings are read from the RegisterKeyMappingsEvent posted during boot.
        assertEquals(4, game.posted(RegisterKeyMappingsEvent.class).getKeyMappings().size());
        assertEquals(12, minecraft.getEntityRenderDispatcher().getRenderers().size());
        assertEquals(1, minecraft.getBlockEntityRenderDispatcher().getRenderers().size());
        // Each of the mod's 14 particle types must have a provider registered with the particle
        // engine.
        assertEquals(14, BuiltInRegistries.PARTICLE_TYPE.keySet().stream()
                .filter(id -> id.getNamespace().equals(NeraJadis.MOD_ID))
                .filter(id -> minecraft.particleEngine.hasProvider(BuiltInRegistries.PARTICLE_TYPE.get(id))).count());
        // Three GUI layers carry the mod's namespace.
        assertEquals(3, minecraft.gui.getLayers().stream()
                .filter(layer -> layer.id().getNamespace().equals(NeraJadis.MOD_ID)).count());
    }

    /**
     * Counts the keys in the given registry whose namespace is the mod id.
     */
    private static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(NeraJadis.MOD_ID)).count();
    }
}
