// Stand-in for net.minecraft.server.packs.resources.ResourceManager: finds pack files (assets/ or data/) on the classpath by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final String root;
    private final ClassLoader classLoader;

    /** @param root "assets" for client resources, "data" for server data */
    public ResourceManager(String root, ClassLoader classLoader) {
        this.root = root;
        this.classLoader = classLoader;
    }

    /** The file root/namespace/path, when it is on the classpath. */
    public Optional<Resource> getResource(ResourceLocation id) {
        String path = root + "/" + id.getNamespace() + "/" + id.getPath();
        if (classLoader.getResource(path) == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(classLoader, path));
    }
}
