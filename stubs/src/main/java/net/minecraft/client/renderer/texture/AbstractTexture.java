// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture: a texture known to the texture manager.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;

    private int id = -1;
    private boolean released;

    /** The texture's id, given on first use. */
    public synchronized int getId() {
        if (id == -1) {
            id = nextId++;
        }
        return id;
    }

    public void releaseId() {
        released = true;
        id = -1;
    }

    @Override
    public void close() {
        releaseId();
    }
}
