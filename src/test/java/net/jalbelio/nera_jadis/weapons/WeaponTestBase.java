package net.jalbelio.nera_jadis.weapons;

import java.util.List;

import net.jalbelio.nera_jadis.GameTestBase;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ItemLike;

/** Steve at the origin holding a weapon and looking along +z, zombies that show each hit's damage, held keys. */
abstract class WeaponTestBase extends GameTestBase {
    protected ServerPlayer steve(ItemLike weapon, float pitch) {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, weapon, EquipmentSlot.MAINHAND);
        steve.teleportTo(steve.serverLevel(), 0.5, 64, 0.5, 0.0F, pitch);
        tick(1);
        return steve;
    }

    /** A zombie with 200 health and no armour, so its lost health is the damage dealt. */
    protected Zombie target(double x, double z) {
        Zombie zombie = summon(EntityType.ZOMBIE, x, 64, z);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        zombie.setHealth(200.0F);
        return zombie;
    }

    /** Holds the key on the local client for the given ticks, then lets it go. */
    protected void hold(int glfwKey, int ticks) {
        key(glfwKey, true);
        tick(ticks);
        key(glfwKey, false);
        tick(1);
    }

    protected <T> List<T> payloads(ServerPlayer player, Class<T> type) {
        return player.getPayloadLog().stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected <T extends Entity> List<T> entities(Class<T> type) {
        return game.server().overworld().getAllEntities().stream()
                .filter(entity -> type.isInstance(entity) && !entity.isRemoved()).map(type::cast).toList();
    }

    /** Whether the local client's particle engine holds a particle of this class. */
    protected static boolean clientHasParticle(Class<?> type) {
        return Minecraft.getInstance().particleEngine.getParticles().stream().anyMatch(type::isInstance);
    }

    protected static String lastActionBar(ServerPlayer player) {
        return player.getMessageLog().getLast().text().getString();
    }
}
