package net.jalbelio.nera_jadis;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the mod once per JVM through the stand-in loader and gives each test a new world, as a player who starts
 * another world would; the first player to join plays on the local client.
 */
public abstract class GameTestBase {
    protected StandInLoader game;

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
        T entity = type.create(game.server().overworld());
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        game.server().overworld().addFreshEntity(entity);
        return entity;
    }

    /** A GLFW key on the local client, down or up. */
    protected void key(int glfwKey, boolean down) {
        Minecraft.getInstance().setKey(glfwKey, down);
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }
}
