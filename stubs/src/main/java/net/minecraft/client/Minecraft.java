// Stand-in for net.minecraft.client.Minecraft: the single-player client (local player, client level, options, screen, renderers).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.network.GeckoLibNetwork;

public class Minecraft {
    /** The GUI size of an 854x480 window at GUI scale 2. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static final int FULL_BRIGHT = 0xF000F0;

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
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher =
        new BlockEntityRenderDispatcher(entityRenderDispatcher);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private ResourceManager resourceManager = new ResourceManager("assets", Minecraft.class.getClassLoader());
    private ClientPacketListener connection;
    private ServerPlayer serverPlayer;
    private Entity cameraEntity;
    private GuiGraphics lastFrame;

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

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The connection to the server, or null while not in a world. */
    public ClientPacketListener getConnection() {
        return connection;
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

    // ---- the single-player host: the entry points the stand-in loader and the example call ----

    /**
     * Joins the world as the server player's client: a ClientLevel for its dimension, the LocalPlayer (same id and
     * UUID), the connection that receives what the server sends it, and the payload link.
     */
    public void connect(ServerPlayer serverPlayer) {
        if (this.serverPlayer != null) {
            this.serverPlayer.connection.setLocalClient(null);
        }
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(serverPlayer.getGameProfile());
        serverPlayer.connection.setLocalClient(connection::receive);
        enterLevel(serverPlayer.level());
        NetworkRegistry.connectLocalClient(serverPlayer, () -> player);
        // The creative tabs fill their item lists for this player, as joining a world does.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(serverPlayer.hasPermissions(2)));
        }
    }

    /**
     * Leaves the world, as quitting to the title screen does: no level, no local player, no payload link, and the
     * title screen lets go of every held key.
     */
    public void disconnect() {
        for (KeyMapping mapping : options.getKeyMappings()) {
            mapping.setDown(false);
        }
        if (serverPlayer != null) {
            serverPlayer.connection.setLocalClient(null);
        }
        serverPlayer = null;
        connection = null;
        level = null;
        player = null;
        cameraEntity = null;
        particleEngine.clearParticles();
        NetworkRegistry.disconnectLocalClient();
    }

    /** A fresh client level for the server level's dimension, with a fresh local player in it. */
    private void enterLevel(Level serverLevel) {
        ClientLevel newLevel = new ClientLevel(serverLevel.dimension(), serverLevel.registryAccess());
        LocalPlayer newPlayer = new LocalPlayer(newLevel, serverPlayer.getGameProfile());
        newPlayer.setId(serverPlayer.getId());
        newPlayer.setUUID(serverPlayer.getUUID());
        ClientPacketListener.copyState(serverPlayer, newPlayer);
        connection.clearCopies();
        level = newLevel;
        player = newPlayer;
        cameraEntity = newPlayer;
        particleEngine.clearParticles();
        newLevel.addFreshEntity(newPlayer);
    }

    /**
     * One client tick of the in-process client: follows the server player (into a new ClientLevel when it changed
     * dimension), syncs the client copies of the server level's entities, handles the packets sent to this client
     * (particles, camera), replays the GeckoLib animation triggers the server sent, ticks the client level's
     * entities (then puts them back on the server's positions), runs tick() (ClientTickEvent.Pre, queued tasks,
     * payload work, particles, ClientTickEvent.Post) and draws one frame of the GUI, kept as lastFrame().
     */
    public void clientTick() {
        if (serverPlayer != null) {
            Level serverLevel = serverPlayer.level();
            if (level == null || !level.dimension().equals(serverLevel.dimension())) {
                enterLevel(serverLevel);
            }
            connection.syncEntities(serverLevel, level, player);
            connection.handleReceived(this);
            replayAnimationTriggers();
            player.input.tick(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                    options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown());
            level.tickEntities();
            connection.syncPositions(serverLevel, level, player);
        }
        tick();
        renderFrame();
    }

    /** Plays the animations the server triggered on the client copies of those entities. */
    private void replayAnimationTriggers() {
        for (GeckoLibNetwork.EntityTrigger trigger : GeckoLibNetwork.drainEntityTriggers()) {
            Entity entity = level.getEntity(trigger.entityId());
            if (entity instanceof GeoEntity animated) {
                animated.triggerAnim(trigger.controllerName(), trigger.animName());
            }
        }
    }

    /** Draws one frame: camera and viewport events, then the HUD and the open screen into a fresh GuiGraphics. */
    private void renderFrame() {
        float partialTick = timer.getGameTimeDeltaPartialTick(true);
        Camera camera = gameRenderer.getMainCamera();
        Entity viewer = cameraEntity != null ? cameraEntity : player;
        if (viewer != null) {
            camera.setup(viewer, options.getCameraType() != CameraType.FIRST_PERSON);
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                    gameRenderer, camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F));
            camera.setRotation(angles.getYaw(), angles.getPitch());
            gameRenderer.getFov(camera, partialTick, true);
            renderEntities(camera, viewer, partialTick);
        }
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (player != null && !options.hideGui) {
            gui.render(graphics, timer);
        }
        if (screen != null) {
            int mouseX = GUI_WIDTH / 2;
            int mouseY = GUI_HEIGHT / 2;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick))
                    .isCanceled()) {
                NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
            }
        }
        lastFrame = graphics;
    }

    /** The world's entities through their renderers, as each frame draws them (the viewer only in third person). */
    private void renderEntities(Camera camera, Entity viewer, float partialTick) {
        Vec3 eye = camera.getPosition();
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity != viewer || options.getCameraType() != CameraType.FIRST_PERSON) {
                entityRenderDispatcher.render(entity, entity.getX() - eye.x, entity.getY() - eye.y, entity.getZ() - eye.z,
                        entity.getYRot(), partialTick, new PoseStack(), buffers, FULL_BRIGHT);
            }
        }
        buffers.endBatch();
    }

    /** Presses or releases every key mapping bound to the GLFW key code (vanilla ones and the registered ones). */
    public void setKey(int glfwKey, boolean down) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(glfwKey);
        for (KeyMapping mapping : options.getKeyMappings()) {
            if (mapping.getKey().equals(key)) {
                mapping.setDown(down);
            }
        }
    }

    /**
     * The attack, use or pick-block key fired ("attack", "use", "pick"): posts InputEvent.InteractionKeyMappingTriggered
     * for the main hand; gives false when a listener cancelled it (the action does not happen).
     */
    public boolean interact(String kind) {
        InputEvent.InteractionKeyMappingTriggered event = switch (kind) {
            case "attack" -> new InputEvent.InteractionKeyMappingTriggered(
                    InputEvent.InteractionKeyMappingTriggered.ATTACK_BUTTON, options.keyAttack, InteractionHand.MAIN_HAND);
            case "use" -> new InputEvent.InteractionKeyMappingTriggered(
                    InputEvent.InteractionKeyMappingTriggered.USE_BUTTON, options.keyUse, InteractionHand.MAIN_HAND);
            case "pick" -> new InputEvent.InteractionKeyMappingTriggered(
                    InputEvent.InteractionKeyMappingTriggered.PICK_BUTTON, options.keyPickItem, InteractionHand.MAIN_HAND);
            default -> throw new IllegalArgumentException("Unknown interaction: " + kind + " (attack, use or pick)");
        };
        return !NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    /** What the GUI drew in the last client tick, or null before the first one. */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity == null ? player : entity;
    }

    /** One client tick: Pre event, queued tasks, client-bound payload work, particles, Post event. */
    public void tick() {
        timer.advance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        runQueuedTasks();
        NetworkRegistry.runClientWork();
        if (level != null) {
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
