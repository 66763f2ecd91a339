/*
 * Runs the mod from a text script: main reads every line of the file, boots the game through
 * StandInLoader and hands each line that is neither blank nor a # comment to run. run splits the
 * line on whitespace and dispatches on the first word. Each verb resolves its names through
 * player, item and id, then calls the loader or the server objects, and say and print write what
 * happened to standard output. The two printed* maps are the only state kept from one line to the
 * next, so that print shows each player's chat and payloads once. A failing line is reported with
 * its number and the script goes on.
 */
package net.jalbelio.nera_jadis.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.loading.StandInLoader;
import org.lwjgl.glfw.GLFW;

/** Boots Nera Jadis through the stand-in loader and runs a script of player actions, one a line. */
public final class Example {
    /**
     * Booted loader used by every verb for the server, the mod list and the player actions.
     */
    private final StandInLoader game;
    /**
     * Per player name, how many entries of that player's message log print has already shown;
     * printPlayer resumes from this index.
     */
    private final Map<String, Integer> printedMessages = new HashMap<>();
    /**
     * Same count for each player's payload log.
     */
    private final Map<String, Integer> printedPayloads = new HashMap<>();

    private Example(StandInLoader game) {
        this.game = game;
    }

    /**
     * Needs exactly one argument, the script path; any other count prints the usage line and
     * returns without booting.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.out.println("usage: Example SCRIPT");
            return;
        }
        // The whole script is read before booting, so an unreadable path fails with IOException
        // and no game is started.
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        Example example = new Example(StandInLoader.boot());
        System.out.println("loaded mods: " + example.game.mods().keySet());
        // number counts every physical line, blank and comment lines included, so the number in a
        // failure message matches the line in the script file.
        int number = 0;
        for (String line : lines) {
            number++;
            String trimmed = line.strip();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            System.out.println("> " + trimmed);
            // Only RuntimeException is caught: an unknown verb, a missing word
            // (ArrayIndexOutOfBoundsException) or a bad number is reported and the next line still
            // runs.
            try {
                example.run(trimmed);
            } catch (RuntimeException e) {
                System.out.println("  line " + number + " failed: " + e);
            }
        }
        example.game.stop();
    }

    /**
     * w[0] is the verb and the later words are its arguments, read by position; only verbs with
     * optional words check the word count.
     */
    private void run(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> {
                // With fewer than five words the player joins at 0.5, 64, 0.5; "join Alex 10 70
                // -3" joins at 10, 70, -3.
                ServerPlayer player = w.length >= 5
                        ? game.join(w[1], num(w[2]), num(w[3]), num(w[4])) : game.join(w[1], 0.5, 64, 0.5);
                say("joined " + player.getGameProfile().getName() + " as entity " + player.getId()
                        + (game.isLocal(player) ? " (local client)" : ""));
            }
            case "op" -> {
                // Level 4 is the highest vanilla permission level.
                player(w[1]).setPermissionLevel(4);
                say(w[1] + " is op");
            }
            case "give" -> give(player(w[1]), item(w[2]), w);
            case "summon" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(w[1], BuiltInRegistries.ENTITY_TYPE.keySet()));
                if (type == null) {
                    throw new IllegalArgumentException("unknown entity type " + w[1]);
                }
                // The new entity is placed with yaw and pitch 0 before it is added to the
                // overworld.
                Entity entity = type.create(game.server().overworld());
                entity.moveTo(num(w[2]), num(w[3]), num(w[4]), 0.0F, 0.0F);
                game.server().overworld().addFreshEntity(entity);
                say("summoned " + type.getId() + " as entity " + entity.getId());
            }
            case "tp" -> {
                ServerPlayer player = player(w[1]);
                // Rotation is read only as a pair: with six words ("tp name x y z yaw") the given
                // yaw is ignored and the player keeps both current angles.
                float yaw = w.length >= 7 ? (float) num(w[5]) : player.getYRot();
                float pitch = w.length >= 7 ? (float) num(w[6]) : player.getXRot();
                player.teleportTo(player.serverLevel(), num(w[2]), num(w[3]), num(w[4]), yaw, pitch);
            }
            case "key" -> {
                // Only a single letter Z, X, C or V passes, in either case.
                char key = Character.toUpperCase(w[1].charAt(0));
                if (w[1].length() != 1 || "ZXCV".indexOf(key) < 0) {
                    throw new IllegalArgumentException("keys are Z, X, C and V");
                }
                // GLFW numbers the letter keys in alphabetical order from GLFW_KEY_A, so X maps to
                // GLFW_KEY_A + 23; any third word but press releases the key.
                Minecraft.getInstance().setKey(GLFW.GLFW_KEY_A + (key - 'A'), w[2].equals("press"));
            }
            case "attack" -> {
                ServerPlayer player = player(w[1]);
                // The target is looked up by entity id in the player's level; with no third word,
                // or no entity of that id, null is passed.
                Entity target = w.length >= 3 ? player.level().getEntity(Integer.parseInt(w[2])) : null;
                say(game.attack(player, target) ? "attacked" : "no attack");
            }
            case "use" -> game.use(player(w[1]));
            case "drop" -> say(game.drop(player(w[1])) != null ? "dropped" : "nothing dropped");
            case "swap" -> say(game.swap(player(w[1])) ? "swapped" : "not swapped");
            case "crouch" -> game.crouch(player(w[1]), w[2].equals("on"));
            case "craft" -> game.craft(player(w[1]), new ItemStack(item(w[2])));
            // The command is everything from the first slash to the end of the line, so it may
            // contain spaces.
            case "cmd" -> say("result " + game.command(player(w[1]), line.substring(line.indexOf('/'))));
            case "tick" -> {
                // Advances the game one game.tick at a time, the given number of times.
                int ticks = Integer.parseInt(w[1]);
                for (int i = 0; i < ticks; i++) {
                    game.tick();
                }
            }
            case "print" -> print();
            default -> throw new IllegalArgumentException("unknown verb " + w[0]);
        }
    }

    /**
     * The fourth word chooses where the stack goes, inventory when absent; "slot" also needs a
     * fifth word, the inventory index, and the equipment places replace what is in that slot.
     */
    private void give(ServerPlayer player, Item item, String[] w) {
        ItemStack stack = new ItemStack(item);
        String where = w.length >= 4 ? w[3] : "inventory";
        switch (where) {
            case "inventory" -> player.getInventory().add(stack);
            case "main" -> player.setItemSlot(EquipmentSlot.MAINHAND, stack);
            case "off" -> player.setItemSlot(EquipmentSlot.OFFHAND, stack);
            case "head" -> player.setItemSlot(EquipmentSlot.HEAD, stack);
            case "chest" -> player.setItemSlot(EquipmentSlot.CHEST, stack);
            case "legs" -> player.setItemSlot(EquipmentSlot.LEGS, stack);
            case "feet" -> player.setItemSlot(EquipmentSlot.FEET, stack);
            case "slot" -> player.getInventory().setItem(Integer.parseInt(w[4]), stack);
            default -> throw new IllegalArgumentException("unknown place " + where);
        }
        say("gave " + item + " to " + player.getGameProfile().getName() + " (" + where + ")");
    }

    /**
     * Prints a snapshot: tick count, every entity and block entity in each level, each player,
     * then the last HUD frame and the local client's camera and particles when they exist.
     */
    private void print() {
        System.out.println("  tick " + game.server().getTickCount() + ", mods " + game.mods().keySet());
        for (ServerLevel level : game.server().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Entities still listed after removal are skipped.
                if (entity.isRemoved()) {
                    continue;
                }
                // Locale.ROOT keeps the decimal point a dot whatever the default locale, so the
                // output reads the same on any machine.
                StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "  entity %d %s in %s at %.2f %.2f %.2f",
                        entity.getId(), entity.getType().getId(), level.dimension().location(),
                        entity.getX(), entity.getY(), entity.getZ()));
                if (entity instanceof ItemEntity item) {
                    text.append(" item ").append(stackText(item.getItem()));
                }
                if (entity instanceof LivingEntity living) {
                    text.append(String.format(Locale.ROOT, " health %.1f/%.1f", living.getHealth(), living.getMaxHealth()));
                    for (MobEffectInstance effect : living.getActiveEffects()) {
                        // The amplifier is zero-based, so amplifier 0 prints as level 1; the
                        // duration is in ticks.
                        text.append(" effect ").append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()))
                                .append(' ').append(effect.getAmplifier() + 1).append(" for ").append(effect.getDuration());
                    }
                }
                System.out.println(text);
            }
            for (BlockEntity blockEntity : level.getBlockEntities()) {
                System.out.println("  block " + BuiltInRegistries.BLOCK.getKey(blockEntity.getBlockState().getBlock())
                        + " with " + blockEntity.getClass().getSimpleName() + " in " + level.dimension().location()
                        + " at " + blockEntity.getBlockPos().getX() + " " + blockEntity.getBlockPos().getY() + " "
                        + blockEntity.getBlockPos().getZ());
            }
        }
        for (ServerPlayer player : game.server().getPlayerList().getPlayers()) {
            printPlayer(player);
        }
        // lastFrame is null until a frame has been drawn; only FILL calls are listed here, as text
        // and textures have their own lines.
        GuiGraphics frame = Minecraft.getInstance().lastFrame();
        if (frame != null) {
            System.out.println("  hud text: " + frame.getDrawnText());
            System.out.println("  hud textures: " + frame.getDrawnTextures());
            System.out.println("  hud fills: " + frame.getDrawCalls().stream()
                    .filter(call -> call.kind() == GuiGraphics.Kind.FILL).toList());
        }
        Minecraft minecraft = Minecraft.getInstance();
        // The camera and particle lines need a local client player and are left out without one.
        if (minecraft.player != null) {
            Camera camera = minecraft.gameRenderer.getMainCamera();
            // Field of view is taken at partial tick 1.0 with the FOV setting applied.
            System.out.println(String.format(Locale.ROOT, "  camera yaw %.2f pitch %.2f fov %.1f (player yaw %.2f pitch %.2f)",
                    camera.getYRot(), camera.getXRot(), minecraft.gameRenderer.getFov(camera, 1.0F, true),
                    minecraft.player.getYRot(), minecraft.player.getXRot()));
            // TreeMap keeps class names sorted, so the counts print in a stable order, e.g. three
            // particles of one class print as that name mapped to 3.
            Map<String, Integer> particles = new java.util.TreeMap<>();
            minecraft.particleEngine.getParticles().forEach(particle ->
                    particles.merge(particle.getClass().getSimpleName(), 1, Integer::sum));
            System.out.println("  client particles: " + particles);
        }
    }

    private void printPlayer(ServerPlayer player) {
        String name = player.getGameProfile().getName();
        System.out.println("  player " + name + ": main " + stackText(player.getMainHandItem())
                + ", off " + stackText(player.getOffhandItem()));
        System.out.println("    armour: head " + stackText(player.getItemBySlot(EquipmentSlot.HEAD))
                + ", chest " + stackText(player.getItemBySlot(EquipmentSlot.CHEST))
                + ", legs " + stackText(player.getItemBySlot(EquipmentSlot.LEGS))
                + ", feet " + stackText(player.getItemBySlot(EquipmentSlot.FEET)));
        Map<Item, Integer> cooldowns = player.getCooldowns().getRemainingByItem();
        if (!cooldowns.isEmpty()) {
            System.out.println("    cooldowns: " + cooldowns);
        }
        if (!player.getAdvancements().getCompleted().isEmpty()) {
            System.out.println("    advancements: " + player.getAdvancements().getCompleted());
        }
        List<ServerPlayer.Message> messages = player.getMessageLog();
        // Starts where the last print stopped, so only new messages appear: with 3 shown before
        // and 5 now, indices 3 and 4 print and 5 is stored.
        for (int i = printedMessages.getOrDefault(name, 0); i < messages.size(); i++) {
            ServerPlayer.Message message = messages.get(i);
            System.out.println("    " + (message.actionBar() ? "action bar: " : "chat: ") + message.text().getString());
        }
        // Stored after the loop even if the log got shorter, so the next print starts from the new
        // size.
        printedMessages.put(name, messages.size());
        List<CustomPacketPayload> payloads = player.getPayloadLog();
        for (int i = printedPayloads.getOrDefault(name, 0); i < payloads.size(); i++) {
            System.out.println("    payload: " + payloads.get(i));
        }
        printedPayloads.put(name, payloads.size());
    }

    /**
     * An empty stack prints as "empty"; otherwise count, item and the quoted display name.
     */
    private static String stackText(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + stack.getItem() + " \"" + stack.getHoverName().getString() + "\"";
    }

    private ServerPlayer player(String name) {
        // Lookup is by exact player name among players on the server; none found throws, and main
        // reports the line.
        ServerPlayer player = game.server().getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private static Item item(String name) {
        Item item = BuiltInRegistries.ITEM.get(id(name, BuiltInRegistries.ITEM.keySet()));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + name);
        }
        return item;
    }

    /** "ns:path" as given; a bare path is minecraft's when that id exists, else nera_jadis's. */
    private static ResourceLocation id(String name, java.util.Set<ResourceLocation> known) {
        // A name with a colon is parsed as a full id and not checked against known.
        if (name.contains(":")) {
            return ResourceLocation.parse(name);
        }
        ResourceLocation vanilla = ResourceLocation.withDefaultNamespace(name);
        // "stone" becomes minecraft:stone when the registry has that id; a bare name it lacks gets
        // the nera_jadis namespace.
        return known.contains(vanilla) ? vanilla : ResourceLocation.fromNamespaceAndPath("nera_jadis", name);
    }

    private static double num(String text) {
        // A malformed number throws NumberFormatException, which main reports for that line.
        return Double.parseDouble(text);
    }

    private static void say(String text) {
        // Indented two spaces to line up with print's output.
        System.out.println("  " + text);
    }
}
