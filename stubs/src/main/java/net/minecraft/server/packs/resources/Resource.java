// Stand-in for net.minecraft.server.packs.resources.Resource: one found pack file, opened as a stream.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final ClassLoader classLoader;
    private final String path;

    public Resource(ClassLoader classLoader, String path) {
        this.classLoader = classLoader;
        this.path = path;
    }

    /**
     * Reads from the classpath on each call, not from a pack as the real class does.
     */
    public InputStream open() throws IOException {
        InputStream stream = classLoader.getResourceAsStream(path);
        if (stream == null) {
            throw new FileNotFoundException(path);
        }
        return stream;
    }

    public String sourcePath() {
        return path;
    }
}
