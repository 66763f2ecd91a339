/*
 * Checks the binding skill with the blade drawn. One tap of X places a circle under each target in
 * range and tells the client the binding is active. Homing slashes then land twice, and the
 * targets stay where they are. Once the binding ends, the circles are gone and pressing X again
 * during the cooldown is refused.
 */
package net.jalbelio.nera_jadis.chantingdemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.entity.ChantingDemonBindingCircleEntity;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingSlashEntity;
import net.jalbelio.nera_jadis.network.payload.ChantingDemonBindingStatePayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * C3: X binds every target within 20 blocks: a circle under each, a homing slash, 10 then 20 damage; a bound ender
 * dragon stays where it flies.
 */
class ChantingDemonBindingTest extends ChantingDemonTestBase {
    @Test
    void bindingHitsEveryTargetInRange() {
        ServerPlayer steve = drawnSteve();
        Zombie near = target(0.5, 8.5);
        // 10 and 6 blocks off, about 11.7 blocks away, so it is inside the range.
        Zombie side = target(10.5, -5.5);
        // 30 blocks off on x, outside the range, so it keeps all 200 health.
        Zombie far = target(30.5, 0.5);
        // The dragon is summoned at y 64 to check that binding holds its height.
        EnderDragon dragon = summon(EntityType.ENDER_DRAGON, 0.5, 64, 12.5);
        hold(GLFW.GLFW_KEY_X, 1);
        // Three circles, one each for near, side and the dragon; far gets none.
        assertEquals(3, entities(ChantingDemonBindingCircleEntity.class).size());
        assertTrue(payloads(steve, ChantingDemonBindingStatePayload.class).getLast().active());

        tick(20);
        assertEquals(3, entities(ChantingDemonBindingSlashEntity.class).size());
        // After 20 ticks each target in range has lost 10 health and far has lost none.
        assertEquals(List.of(190.0F, 190.0F, 200.0F, 190.0F),
                List.of(near.getHealth(), side.getHealth(), far.getHealth(), dragon.getHealth()));
        tick(25);
        // 25 ticks later the second hit has taken a further 20 from each target in range.
        assertEquals(List.of(170.0F, 170.0F, 200.0F, 170.0F),
                List.of(near.getHealth(), side.getHealth(), far.getHealth(), dragon.getHealth()));
        // Near has not moved along z, and the dragon is still at the height it was summoned at.
        assertEquals(8.5, near.getZ(), 1.0E-6);
        assertEquals(64.0, dragon.getY(), 1.0E-6);

        // After 60 more ticks the binding is over: the client's last state is inactive and no
        // circles are left.
        tick(60);
        assertFalse(payloads(steve, ChantingDemonBindingStatePayload.class).getLast().active());
        assertTrue(entities(ChantingDemonBindingCircleEntity.class).isEmpty());

        hold(GLFW.GLFW_KEY_X, 1); // on cooldown: refused with a message
        assertTrue(entities(ChantingDemonBindingCircleEntity.class).isEmpty());
        assertTrue(lastActionBar(steve).contains("cooldown"));
    }
}
