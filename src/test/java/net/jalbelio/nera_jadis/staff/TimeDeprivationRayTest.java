/*
 * Casts the ray by pressing Z with the Plain Staff, then checks who it hits, how long a hit zombie
 * is slowed, and that a second cast is refused. Steve stands at the origin, two zombies stand
 * ahead of him on the z line, and one stands off to the side. Hits are counted from the hit
 * payloads the server sent Steve. Ray entities are found by scanning the overworld for ones that
 * are not removed.
 */
package net.jalbelio.nera_jadis.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.entity.TimeDeprivationRayEntity;
import net.jalbelio.nera_jadis.network.payload.TimeDeprivationRayHitPayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** T1: Z with the Plain Staff casts the ray; the zombies on its line are hit once and lose ticks; cooldown. */
class TimeDeprivationRayTest extends GameTestBase {
    @Test
    void rayHitsTheLineOnceSlowsItsTargetsAndGoesOnCooldown() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.PLAIN_STAFF.get(), EquipmentSlot.MAINHAND);
        // The near and far zombies share Steve's x of 0.5, so both are on the line; the aside
        // zombie at x 6.5 is the one the ray should miss.
        Zombie near = summon(EntityType.ZOMBIE, 0.5, 64, 4.5);
        Zombie far = summon(EntityType.ZOMBIE, 0.5, 64, 10.5);
        Zombie aside = summon(EntityType.ZOMBIE, 6.5, 64, 6.5);
        tick(1);

        key(GLFW.GLFW_KEY_Z, true);
        tick(1);
        key(GLFW.GLFW_KEY_Z, false);
        // Right after the press there is exactly one ray, and it is owned by the caster.
        assertEquals(1, rays().size());
        assertEquals(steve.getId(), rays().getFirst().getOwnerId());
        // After 40 ticks the ray is gone, and each zombie on the line has exactly one hit payload,
        // so passing through a target never repeats the hit.
        tick(40);
        assertEquals(0, rays().size());
        assertEquals(1, hits(steve, near));
        assertEquals(1, hits(steve, far));
        assertEquals(0, hits(steve, aside));

        int nearTicks = near.tickCount;
        int asideTicks = aside.tickCount;
        tick(20);
        // Over 20 world ticks the hit zombie advances only 12 of its own ticks while the missed
        // one advances all 20, so the slowed zombie loses 8 of every 20.
        assertEquals(12, near.tickCount - nearTicks);
        assertEquals(20, aside.tickCount - asideTicks);
        // By the next check 40 + 20 + 170 = 230 ticks have passed since the cast, and the slow
        // must be over: 10 world ticks give 10 zombie ticks.
        tick(170);
        nearTicks = near.tickCount;
        tick(10);
        assertEquals(10, near.tickCount - nearTicks);

        key(GLFW.GLFW_KEY_Z, true);
        tick(1);
        key(GLFW.GLFW_KEY_Z, false);
        // A second press inside the cooldown spawns no ray and sends Steve a message containing
        // "cooldown".
        assertEquals(0, rays().size());
        assertTrue(steve.getMessageLog().getLast().text().getString().contains("cooldown"));
    }

    private List<TimeDeprivationRayEntity> rays() {
        return game.server().overworld().getAllEntities().stream()
                .filter(entity -> entity instanceof TimeDeprivationRayEntity && !entity.isRemoved())
                .map(TimeDeprivationRayEntity.class::cast).toList();
    }

    /**
     * Counts the payloads equal to a hit payload built from the target's id, which relies on the
     * payload's value equality.
     */
    private static long hits(ServerPlayer player, Entity target) {
        return player.getPayloadLog().stream()
                .filter(payload -> payload.equals(new TimeDeprivationRayHitPayload(target.getId()))).count();
    }
}
