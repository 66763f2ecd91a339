/*
 * Opens the Time Domain by holding V with the Plain Staff, then checks the circle entity, the HUD
 * payload's ultimate timer, the freezing of a zombie inside, and ending the domain with crouch +
 * V. A second test shows that a short hold opens nothing. Circles are found by scanning the
 * overworld for ones that are not removed. The frozen flag is read on the client's copy of the
 * zombie through TimeDomainClientState.
 */
package net.jalbelio.nera_jadis.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.client.TimeDomainClientState;
import net.jalbelio.nera_jadis.entity.TimeDomainMagicCircleEntity;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** T2: V held with the Plain Staff opens the Time Domain, which freezes a zombie inside until crouch + V ends it. */
class TimeDomainTest extends GameTestBase {
    @Test
    void domainFreezesAZombieUntilCrouchVEndsIt() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.PLAIN_STAFF.get(), EquipmentSlot.MAINHAND);
        tick(1);
        // A 45-tick hold opens the domain and the 10-tick hold in the other test does not, so the
        // required charge lies between the two.
        hold(GLFW.GLFW_KEY_V, 45);
        tick(1);
        assertEquals(1, circles().size());
        TimeDomainMagicCircleEntity circle = circles().getFirst();
        assertEquals(steve.getId(), circle.getCasterEntityId());
        // The HUD payload must name the Plain Staff, with the ultimate running and its total at
        // 2400.
        assertTrue(steve.getPayloadLog().stream().anyMatch(payload -> payload instanceof SkillHudStatePayload hud
                && hud.weaponId() == SkillHudStatePayload.PLAIN_STAFF && hud.ultimateRemaining() > 0
                && hud.ultimateTotal() == 2400));

        // The zombie is summoned at y 70, six blocks above Steve, so staying at exactly y 70 shows
        // that it does not fall.
        Zombie zombie = summon(EntityType.ZOMBIE, 0.5, 70, 3.5);
        tick(5);
        game.attack(steve, zombie);
        tick(20);
        // After the attack and 20 ticks, both y and the full 20 health are unchanged: the frozen
        // zombie neither falls nor loses health.
        assertEquals(70.0, zombie.getY(), 1.0E-6);
        assertEquals(20.0F, zombie.getHealth(), 1.0E-4);
        assertTrue(TimeDomainClientState.isEntityFrozen(Minecraft.getInstance().level.getEntity(zombie.getId())));

        // Crouch is set a tick before V is pressed, so the V press comes while Steve is crouching.
        game.crouch(steve, true);
        tick(1);
        hold(GLFW.GLFW_KEY_V, 1);
        tick(4);
        // Four ticks later the circle is DISAPPEARING and the zombie has begun to fall; 30 more
        // ticks remove the circle entity.
        assertEquals(TimeDomainMagicCircleEntity.DISAPPEARING, circle.getPhase());
        assertTrue(zombie.getY() < 70.0);
        tick(30);
        assertTrue(circles().isEmpty());
    }

    @Test
    void releasingBeforeTheChargeIsFullOpensNoDomain() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.PLAIN_STAFF.get(), EquipmentSlot.MAINHAND);
        tick(1);
        hold(GLFW.GLFW_KEY_V, 10);
        tick(1);
        assertTrue(circles().isEmpty());
    }

    /**
     * Lists circle entities in the overworld that are not removed.
     */
    private List<TimeDomainMagicCircleEntity> circles() {
        return game.server().overworld().getAllEntities().stream()
                .filter(entity -> entity instanceof TimeDomainMagicCircleEntity && !entity.isRemoved())
                .map(TimeDomainMagicCircleEntity.class::cast).toList();
    }
}
