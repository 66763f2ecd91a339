package net.jalbelio.nera_jadis.chantingdemon;

import java.util.List;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

/** Steve with the Chanting Demon drawn as a player draws it, and zombies that show each hit's full damage. */
abstract class ChantingDemonTestBase extends GameTestBase {
    protected ServerPlayer drawnSteve() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.CHANTING_DEMON.get(), EquipmentSlot.OFFHAND);
        game.use(steve);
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

    protected <T> List<T> payloads(ServerPlayer player, Class<T> type) {
        return player.getPayloadLog().stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected <T extends Entity> List<T> entities(Class<T> type) {
        return game.server().overworld().getAllEntities().stream()
                .filter(entity -> type.isInstance(entity) && !entity.isRemoved()).map(type::cast).toList();
    }

    protected String lastActionBar(ServerPlayer player) {
        return player.getMessageLog().getLast().text().getString();
    }
}
