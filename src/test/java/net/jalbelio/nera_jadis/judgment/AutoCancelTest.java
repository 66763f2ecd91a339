/*
 * Starts the Z skill, then drops the player's only Judgment partway through. A drop ends the skill
 * within one tick. The cancel payload names the player, the lifted zombie regains gravity, the
 * sword entities go, and the cast lock lifts. Waiting afterwards shows the later hits never land.
 */
package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.entity.JudgmentSwordEffectEntity;
import net.jalbelio.nera_jadis.network.payload.JudgmentSkillsCanceledPayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J8: dropping the last Judgment mid-skill cancels the skill and tells the client. */
class AutoCancelTest extends JudgmentTestBase {
    @Test
    void droppingTheLastJudgmentCancelsTheSkill() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        Zombie zombie = target(0.5, 4.5);
        hold(GLFW.GLFW_KEY_Z, 1);
        // After 20 ticks the zombie is lifted and no cancel payload has gone out yet, so the one
        // checked later comes from the drop.
        tick(20);
        assertTrue(zombie.isNoGravity());
        assertTrue(payloads(steve, JudgmentSkillsCanceledPayload.class).isEmpty());

        // Only one Judgment was given, so dropping it leaves the player with none.
        game.drop(steve);
        tick(1);
        assertEquals(steve.getId(), payloads(steve, JudgmentSkillsCanceledPayload.class).getLast().playerId());
        assertFalse(zombie.isNoGravity());
        assertTrue(entities(JudgmentSwordEffectEntity.class).isEmpty());
        assertTrue(steve.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0);
        // Sixty more ticks run past the points where the sword and the lightning struck in a full
        // cast.
        tick(60);
        assertTrue(zombie.getHealth() > 160.0F, "only the fall from the lift: no sword (40), no lightning (50)");
    }
}
