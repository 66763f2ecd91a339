// Stand-in for FML's mod loading (net.neoforged.fml.loading): finds the mods on the classpath, posts their bus events and starts the single-player host.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterNamedRenderTypesEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does FML's part for the single-player stand-in host: scans the classpath for {@code @Mod} and
 * {@code @EventBusSubscriber} classes, builds the mod bus, constructs the mod, posts the mod-bus events in NeoForge's
 * order, starts the server and gives the player's actions that the example and the tests drive.
 * <p>
 * The game keeps its state in statics (registries, the event bus, the client), so a JVM boots once:
 * {@link #boot()} a second time hands back the instance already booted.
 */
public final class StandInLoader {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /**
     * Block reach here is 5 in every game mode, while the game gives a survival player 4.5 and 5
     * only in creative.
     */
    private static final double USE_REACH = 5.0D;
    private static final double ATTACK_REACH = 3.0D;

    private static StandInLoader booted;

    private final ClassLoader classLoader;
    private final IEventBus modBus;
    private final Map<String, Object> mods = new LinkedHashMap<>();
    private final Map<Class<?>, Event> postedModEvents = new LinkedHashMap<>();
    private final Set<String> resources = new LinkedHashSet<>();
    private final List<String> modClassNames = new ArrayList<>();
    private final List<String> subscriberClassNames = new ArrayList<>();
    private MinecraftServer server;

    private StandInLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
        this.modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    }

    /** Loads the mods and starts the server; the second call gives the instance already booted. */
    public static synchronized StandInLoader boot() {
        if (booted == null) {
            StandInLoader loader = new StandInLoader(contextClassLoader());
            booted = loader;
            loader.load();
        }
        return booted;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The mod instances by mod id. */
    public Map<String, Object> mods() {
        return Collections.unmodifiableMap(mods);
    }

    /** The mod-bus event of that class as it was posted (with what the listeners put in it), or null. */
    public <E extends Event> E posted(Class<E> eventClass) {
        return eventClass.cast(postedModEvents.get(eventClass));
    }

    // ---- loading ----

    private void load() {
        scanClasspath();
        loadLanguage();
        // geckolib is marked as loaded whether or not it is on the classpath, unlike FML, whose
        // ModList holds only the mods it found.
        ModList.get().addLoadedMod("minecraft");
        ModList.get().addLoadedMod("neoforge");
        ModList.get().addLoadedMod("geckolib");
        for (String name : modClassNames) {
            Class<?> modClass = loadClass(name);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null) {
                ModList.get().addLoadedMod(mod.value());
                mods.put(mod.value(), null);
            }
        }
        for (String name : modClassNames) {
            Class<?> modClass = loadClass(name);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null) {
                mods.put(mod.value(), construct(modClass));
            }
        }
        for (String name : subscriberClassNames) {
            registerSubscriber(loadClass(name));
        }
        postModEvents();
        startServer();
    }

    private Object construct(Class<?> modClass) {
        try {
            // Only a constructor taking just an IEventBus, or a no-argument one, is used here,
            // whereas FML can also pass a ModContainer and a Dist in any order.
            for (Constructor<?> constructor : modClass.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0] == IEventBus.class) {
                    return constructor.newInstance(modBus);
                }
            }
            return modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod class " + modClass.getName(), e);
        }
    }

    /** Registers the class's static listeners on its bus; this host is a client, so client subscribers count too. */
    private void registerSubscriber(Class<?> type) {
        EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
        if (subscriber == null) {
            return;
        }
        boolean forClient = false;
        for (Dist dist : subscriber.value()) {
            forClient |= dist == Dist.CLIENT;
        }
        if (!forClient) {
            return;
        }
        if (!subscriber.modid().isEmpty() && !ModList.get().isLoaded(subscriber.modid())) {
            return;
        }
        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
    }

    private void postModEvents() {
        registerVanillaContent();
        // Only these ten registries get a RegisterEvent here, while NeoForge posts one for every
        // registry.
        postRegister(Registries.SOUND_EVENT, BuiltInRegistries.SOUND_EVENT);
        postRegister(Registries.MOB_EFFECT, BuiltInRegistries.MOB_EFFECT);
        postRegister(Registries.ATTRIBUTE, BuiltInRegistries.ATTRIBUTE);
        postRegister(Registries.BLOCK, BuiltInRegistries.BLOCK);
        postRegister(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE);
        postRegister(Registries.ITEM, BuiltInRegistries.ITEM);
        postRegister(Registries.PARTICLE_TYPE, BuiltInRegistries.PARTICLE_TYPE);
        postRegister(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        postRegister(Registries.RECIPE_SERIALIZER, BuiltInRegistries.RECIPE_SERIALIZER);
        postRegister(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB);

        post(new RegisterPayloadHandlersEvent());
        post(new FMLClientSetupEvent()).runQueuedWork();
        post(new RegisterKeyMappingsEvent());

        Minecraft minecraft = Minecraft.getInstance();
        post(new EntityRenderersEvent.RegisterRenderers());
        post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher()));
        post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        post(new RegisterGuiLayersEvent());
        post(new ModelEvent.RegisterGeometryLoaders());
        post(new RegisterNamedRenderTypesEvent());
    }

    private <E extends Event> E post(E event) {
        modBus.post(event);
        postedModEvents.put(event.getClass(), event);
        return event;
    }

    private <T> void postRegister(ResourceKey<? extends Registry<T>> key, MappedRegistry<T> registry) {
        modBus.post(new RegisterEvent(key, registry));
    }

    /**
     * The game's own content goes into the registries first: the classes that register their constants are
     * initialised, and EntityType's and MobEffects' constants are registered under their ids.
     */
    private void registerVanillaContent() {
        for (Class<?> type : List.of(Blocks.class, Items.class, SoundEvents.class, ParticleTypes.class)) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Object value : constants(EntityType.class, EntityType.class)) {
            EntityType<?> type = (EntityType<?>) value;
            registerOnce(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse(type.getId()), type);
        }
        for (Object value : constants(MobEffects.class, Holder.class)) {
            MobEffect effect = ((Holder<?>) value).value() instanceof MobEffect mobEffect ? mobEffect : null;
            if (effect != null && effect.getDescriptionId().startsWith("effect.minecraft.")) {
                String name = effect.getDescriptionId().substring("effect.minecraft.".length());
                registerOnce(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
            }
        }
    }

    private static <T> void registerOnce(MappedRegistry<T> registry, ResourceLocation id, T value) {
        if (!registry.containsKey(id) && registry.getKey(value) == null) {
            registry.register(id, value);
        }
    }

    private static List<Object> constants(Class<?> owner, Class<?> fieldType) {
        List<Object> values = new ArrayList<>();
        for (Field field : owner.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == fieldType) {
                try {
                    values.add(field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    // ---- the server ----

    private void startServer() {
        RegistryAccess registryAccess = new RegistryAccess();
        // Only description and max_level are read from each enchantment file; the game's
        // enchantment format also carries supported items, weight, costs, slots and effects.
        for (ResourceLocation file : dataFiles("enchantment", ".json")) {
            JsonObject json = readData("enchantment", file);
            Component description = componentFromJson(json.get("description"));
            int maxLevel = json.has("max_level") ? json.get("max_level").getAsInt() : 1;
            registryAccess.register(Registries.ENCHANTMENT, ResourceKey.create(Registries.ENCHANTMENT, file),
                    new Enchantment(description, maxLevel));
        }
        server = new MinecraftServer(registryAccess);
        for (ResourceLocation file : dataFiles("dimension", ".json")) {
            server.createLevel(ResourceKey.create(Registries.DIMENSION, file));
        }
        for (ResourceLocation file : dataFiles("advancement", ".json")) {
            server.getAdvancements().add(AdvancementHolder.fromJson(file, readData("advancement", file)));
        }
        // Each structure file is read when the server starts here, while the game reads a template
        // only when it is first asked for.
        for (ResourceLocation file : dataFiles("structure", ".nbt")) {
            server.getStructureManager().get(file);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** A player joins the overworld at the position; the first to join is the local client's player. */
    public ServerPlayer join(String name, double x, double y, double z) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(uuid, name),
                ClientInformation.createDefault());
        player.moveTo(x, y, z, 0.0F, 0.0F);
        boolean first = server.getPlayerList().getPlayers().isEmpty() && Minecraft.getInstance().player == null;
        server.getPlayerList().placeNewPlayer(player);
        if (first) {
            Minecraft.getInstance().connect(player);
        }
        return player;
    }

    /** One game tick: the server's, then the local client's. */
    public void tick() {
        server.tickServer();
        Minecraft.getInstance().clientTick();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Quits to the title screen and opens a new world, as a player does: the client leaves (one client tick with
     * no level), the server stops (ServerStoppingEvent, ServerStoppedEvent) and a fresh one starts; the next player
     * to join is the local client's again.
     */
    public void newWorld() {
        Minecraft.getInstance().disconnect();
        Minecraft.getInstance().clientTick();
        server.stop();
        startServer();
    }

    /** Whether the player is the one playing on this machine's client. */
    public boolean isLocal(ServerPlayer player) {
        return Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(player.getUUID());
    }

    // ---- the player's actions ----

    /**
     * Attacks the target, or when it is null the nearest living entity in front within reach; gives whether an
     * attack was made. The local player's click goes through the client first.
     */
    public boolean attack(ServerPlayer player, Entity target) {
        if (isLocal(player) && !Minecraft.getInstance().interact("attack")) {
            return false;
        }
        Entity victim = target != null ? target : entityInFront(player);
        if (victim == null || victim == player) {
            return false;
        }
        player.attack(victim);
        return true;
    }

    /**
     * The game attacks whatever entity's box the look ray meets first. Here the nearest living
     * entity wins if its middle is within 3 blocks plus its width and less than 60 degrees off the
     * look direction (a dot product above 0.5). Boats or item frames are therefore never picked.
     */
    private static Entity entityInFront(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : player.level().getAllEntities()) {
            if (entity == player || entity.isRemoved() || !(entity instanceof net.minecraft.world.entity.LivingEntity)) {
                continue;
            }
            Vec3 toEntity = entity.position().add(0.0D, entity.getBbHeight() / 2.0D, 0.0D).subtract(eye);
            double distance = toEntity.length();
            if (distance <= ATTACK_REACH + entity.getBbWidth() && distance < bestDistance
                    && toEntity.normalize().dot(look) > 0.5D) {
                best = entity;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Right click: on the block looked at within 5 blocks, RightClickBlock; otherwise (or when nothing on the block
     * took the click) RightClickItem and Item.use, main hand first, then the off hand, as the game does; an item on
     * cooldown is not used.
     */
    public void use(ServerPlayer player) {
        if (isLocal(player) && !Minecraft.getInstance().interact("use")) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(USE_REACH));
        BlockHitResult hit = player.level().clip(
                new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        for (InteractionHand hand : InteractionHand.values()) {
            if (hit.getType() == HitResult.Type.BLOCK) {
                BlockPos pos = hit.getBlockPos();
                if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos,
                        hit.getDirection())).isCanceled()) {
                    return;
                }
                // Only a held block item acts on the clicked block here, while the game first lets
                // the block itself and the held item's useOn take the click.
                if (player.getItemInHand(hand).getItem() instanceof BlockItem blockItem) {
                    placeBlock(player, hand, blockItem, pos.relative(hit.getDirection()), pos);
                    return;
                }
            }
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) {
                continue;
            }
            InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
            player.setItemInHand(hand, result.getObject());
            if (result.getResult().consumesAction()) {
                return;
            }
        }
    }

    /**
     * A block item used on a block places its block on the clicked face when that spot is air, unless an
     * EntityPlaceEvent listener cancels it; one item is used up outside creative.
     */
    private static void placeBlock(ServerPlayer player, InteractionHand hand, BlockItem item, BlockPos pos,
                                   BlockPos against) {
        // Placement needs air here and always uses the default state. The game also places into
        // replaceable blocks such as tall grass or water, refuses when an entity is in the way and
        // asks the block for its placement state.
        if (!player.level().getBlockState(pos).isAir()) {
            return;
        }
        BlockState state = item.getBlock().defaultBlockState();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.level(), pos, state,
                player.level().getBlockState(against), player)).isCanceled()) {
            return;
        }
        player.level().setBlock(pos, state, 3);
        if (!player.isCreative()) {
            player.getItemInHand(hand).shrink(1);
        }
    }

    /** Drops one item of the selected stack; an ItemTossEvent listener may cancel the throw. */
    public ItemEntity drop(ServerPlayer player) {
        ItemStack selected = player.getInventory().getSelected();
        if (selected.isEmpty()) {
            return null;
        }
        ItemStack thrown = selected.split(1);
        player.getInventory().setChanged();
        ItemEntity item = new ItemEntity(player.level(), player.getX(), player.getEyeY() - 0.3D, player.getZ(), thrown);
        item.setPickUpDelay(40);
        Vec3 look = player.getLookAngle();
        // The throw has no random spread here, unlike the game, which adds a small random turn and
        // speed to each tossed item.
        item.setDeltaMovement(look.x * 0.3D, look.y * 0.3D + 0.1D, look.z * 0.3D);
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(item, player)).isCanceled()) {
            return null;
        }
        player.level().addFreshEntity(item);
        return item;
    }

    /** Swaps the main-hand and off-hand items unless LivingSwapItemsEvent.Hands is cancelled. */
    public boolean swap(ServerPlayer player) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        if (NeoForge.EVENT_BUS.post(new LivingSwapItemsEvent.Hands(player, off, main)).isCanceled()) {
            return false;
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, off);
        player.setItemInHand(InteractionHand.OFF_HAND, main);
        return true;
    }

    /** Holds or lets go of the sneak key: the server sets the player's crouching pose, and the client copy follows. */
    public void crouch(ServerPlayer player, boolean down) {
        // Only the pose changes here, while the game's sneak key also sets the shift-key flag that
        // isShiftKeyDown reads.
        player.setPose(down ? Pose.CROUCHING : Pose.STANDING);
    }

    /** Crafts the stack: ItemCraftedEvent, then it goes into the inventory. */
    public void craft(ServerPlayer player, ItemStack crafted) {
        // No ingredients are used up here; in the game the stack comes out of the crafting result
        // slot, which takes the ingredients and fires this event then.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted));
        if (!player.getInventory().add(crafted)) {
            player.drop(crafted, false);
        }
    }

    /** Runs a typed command line as the player (with its permission level); gives the command's result. */
    public int command(ServerPlayer player, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    // ---- the classpath ----

    private static ClassLoader contextClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : StandInLoader.class.getClassLoader();
    }

    private Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class found on the classpath but not loadable: " + name, e);
        }
    }

    /** Scans every classpath root: class files naming @Mod / @EventBusSubscriber, and the data/ and assets/ files. */
    private void scanClasspath() {
        Set<File> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(new File(entry).getAbsoluteFile());
            }
        }
        for (ClassLoader loader = classLoader; loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader urlLoader) {
                for (URL url : urlLoader.getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        roots.add(new File(url.getPath()).getAbsoluteFile());
                    }
                }
            }
        }
        Set<File> seen = new LinkedHashSet<>();
        for (File root : roots) {
            scanRoot(root, seen);
        }
    }

    private void scanRoot(File root, Set<File> seen) {
        if (!seen.add(root) || !root.exists()) {
            return;
        }
        try {
            if (root.isDirectory()) {
                Path base = root.toPath();
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        String name = base.relativize(file).toString().replace(File.separatorChar, '/');
                        if (name.endsWith(".class")) {
                            checkClass(name, Files.readAllBytes(file));
                        } else {
                            resources.add(name);
                        }
                    }
                }
            } else if (root.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root)) {
                    if (jar.getManifest() != null) {
                        String classPath = jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                        if (classPath != null) {
                            for (String entry : classPath.trim().split("\\s+")) {
                                scanRoot(manifestEntry(root, entry), seen);
                            }
                        }
                    }
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.isDirectory()) {
                            continue;
                        }
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                checkClass(entry.getName(), in.readAllBytes());
                            }
                        } else {
                            resources.add(entry.getName());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not scan " + root, e);
        }
    }

    private static File manifestEntry(File jar, String entry) {
        try {
            URL url = new URL(jar.toURI().toURL(), entry);
            return new File(url.toURI()).getAbsoluteFile();
        } catch (Exception e) {
            return new File(jar.getParentFile(), entry).getAbsoluteFile();
        }
    }

    private void checkClass(String fileName, byte[] bytes) {
        if (fileName.startsWith("META-INF/") || fileName.endsWith("module-info.class")) {
            return;
        }
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        String className = fileName.substring(0, fileName.length() - ".class".length()).replace('/', '.');
        // A class counts when the descriptor text occurs anywhere in its bytes, so a class that
        // only mentions the annotation matches too. load and registerSubscriber drop those by
        // reading the real annotation. FML instead finds mods through their neoforge.mods.toml.
        if (content.contains(MOD_DESCRIPTOR) && !modClassNames.contains(className)) {
            modClassNames.add(className);
        }
        if (content.contains(SUBSCRIBER_DESCRIPTOR) && !subscriberClassNames.contains(className)) {
            subscriberClassNames.add(className);
        }
    }

    // ---- data files ----

    /** The ids of data/<namespace>/<folder>/<path><suffix> files found on the classpath. */
    private List<ResourceLocation> dataFiles(String folder, String suffix) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (String name : resources) {
            String[] parts = name.split("/", 4);
            if (parts.length == 4 && parts[0].equals("data") && parts[2].equals(folder) && name.endsWith(suffix)) {
                String path = parts[3].substring(0, parts[3].length() - suffix.length());
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], path);
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private JsonObject readData(String folder, ResourceLocation id) {
        return readJson("data/" + id.getNamespace() + "/" + folder + "/" + id.getPath() + ".json").getAsJsonObject();
    }

    private JsonElement readJson(String resource) {
        try (InputStream in = classLoader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + resource, e);
        }
    }

    /** English text from every assets/<namespace>/lang/en_us.json on the classpath. */
    private void loadLanguage() {
        // Only en_us files are read here, whatever language is chosen, unlike the game, which
        // loads the selected language on top of English.
        Map<String, String> english = new LinkedHashMap<>();
        for (String name : resources) {
            String[] parts = name.split("/");
            if (parts.length == 4 && parts[0].equals("assets") && parts[2].equals("lang")
                    && parts[3].equals("en_us.json")) {
                for (Map.Entry<String, JsonElement> entry : readJson(name).getAsJsonObject().entrySet()) {
                    english.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        Language.inject(english);
    }

    /**
     * Only a plain string, a translate key or a text field is read here. The game's component
     * format also takes translation arguments, extra parts, styles and other content such as
     * keybinds or scores.
     */
    private static Component componentFromJson(JsonElement json) {
        if (json == null) {
            return Component.empty();
        }
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("translate")) {
            return Component.translatable(object.get("translate").getAsString());
        }
        return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }
}
