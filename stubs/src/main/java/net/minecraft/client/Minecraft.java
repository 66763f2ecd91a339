// Stand-in for net.minecraft.client.Minecraft: the single-player client (local player, client level, options, screen, renderers).
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final GameRenderer gameRenderer;
    public final Font font = new Font();
    public final Gui gui;
    public final ParticleEngine particleEngine;

    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(modelManager);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private ResourceManager resourceManager;
    private ClientPacketListener connection;

    public Minecraft() {
        this.gameRenderer = new GameRenderer(this);
        this.gui = new Gui(this);
        this.particleEngine = new ParticleEngine();
    }

    /** The running client; made on first use. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** The connection to the server, or null while not in a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    /** Opens a screen (null closes it). A cancelled ScreenEvent.Opening keeps the current screen. */
    public void setScreen(Screen newScreen) {
        if (newScreen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, newScreen);
            NeoForge.EVENT_BUS.post(opening);
            if (opening.isCanceled()) {
                return;
            }
            newScreen = opening.getNewScreen();
        }
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (screen != null) {
            screen.init(this);
        }
    }

    /** Runs the task on the client thread: it is queued and run at the next client tick. */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    /** Runs every queued task; returns how many ran. */
    public int runQueuedTasks() {
        int count = 0;
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
            count++;
        }
        return count;
    }

    /** One client tick: Pre event, queued tasks, particles, Post event. */
    public void tick() {
        timer.advance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        runQueuedTasks();
        if (level != null) {
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
