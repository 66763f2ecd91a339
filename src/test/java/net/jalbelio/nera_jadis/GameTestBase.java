package net.jalbelio.nera_jadis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the mod once per JVM through the stand-in loader and gives each test a new world, as a player who starts
 * another world would; the first player to join plays on the local client.
 */
public abstract class GameTestBase {
    protected StandInLoader game;

    /**
     * Each test gets a fresh world, so entities and state from an earlier test are not seen.
     */
    @BeforeEach
    void newWorld() {
        game = StandInLoader.boot();
        game.newWorld();
    }

    protected ServerPlayer join(String name, double x, double y, double z) {
        return game.join(name, x, y, z);
    }

    protected ItemStack give(ServerPlayer player, ItemLike item, EquipmentSlot slot) {
        ItemStack stack = new ItemStack(item);
        player.setItemSlot(slot, stack);
        return stack;
    }

    protected <T extends Entity> T summon(EntityType<T> type, double x, double y, double z) {
        // Positioned before it is added, so it enters the level where the test expects it.
        T entity = type.create(game.server().overworld());
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        game.server().overworld().addFreshEntity(entity);
        return entity;
    }

    /** A GLFW key on the local client, down or up. */
    protected void key(int glfwKey, boolean down) {
        // Goes through the local client, so the mod's key handling runs as in play.
        Minecraft.getInstance().setKey(glfwKey, down);
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }

    /** Holds the key on the local client for the given ticks, then lets it go for a tick. */
    protected void hold(int glfwKey, int ticks) {
        key(glfwKey, true);
        tick(ticks);
        key(glfwKey, false);
        // The extra tick lets the release be seen before the next step.
        tick(1);
    }

    /** A zombie with 200 health and no armour, so its lost health is the damage dealt. */
    protected Zombie target(double x, double z) {
        Zombie zombie = summon(EntityType.ZOMBIE, x, 64, z);
        // Max health is raised before setHealth, which clamps to the maximum. Lost health then
        // equals damage: 190 left means 10 dealt.
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        zombie.setHealth(200.0F);
        return zombie;
    }

    protected <T extends Entity> List<T> entities(Class<T> type) {
        // Entities already marked removed are left out, so a killed or despawned entity no longer
        // counts.
        return game.server().overworld().getAllEntities().stream()
                .filter(entity -> type.isInstance(entity) && !entity.isRemoved()).map(type::cast).toList();
    }

    /** The /npc fake player in the overworld, or null. */
    protected FakePlayer npc() {
        // If there are several, the first one in the level's iteration order.
        return entities(FakePlayer.class).stream().findFirst().orElse(null);
    }

    protected static <T> List<T> payloads(ServerPlayer player, Class<T> type) {
        return player.getPayloadLog().stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected static String lastActionBar(ServerPlayer player) {
        return player.getMessageLog().getLast().text().getString();
    }
}
