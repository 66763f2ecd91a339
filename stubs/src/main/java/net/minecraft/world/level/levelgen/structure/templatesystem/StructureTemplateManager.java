// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: loads templates from data/<namespace>/structure/<path>.nbt on the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    /** The template with this id, read once and then kept; empty when there is no such file. */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static Optional<StructureTemplate> load(ResourceLocation id) {
        // Only the classpath is searched here, while the game's manager also looks in the world's
        // generated structures and in data packs before giving empty.
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StructureTemplateManager.class.getClassLoader();
        }
        try (InputStream stream = loader.getResourceAsStream(path)) {
            if (stream == null) {
                return Optional.empty();
            }
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(stream));
            return Optional.of(template);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read structure " + path, e);
        }
    }
}
