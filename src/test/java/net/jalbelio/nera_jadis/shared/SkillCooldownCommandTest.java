/*
 * Casts the Judgment's Z skill, waits out the cast lock, and counts casts through the
 * cast-animation payloads. A second press is refused while the cooldown runs. With permission 2,
 * /cd 0 clears it: a confirmation message is sent, a hard HUD reset shows nothing remaining, and
 * the next press casts again. Without permission, the command returns 0 and the cooldown still
 * blocks the press.
 */
package net.jalbelio.nera_jadis.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.network.payload.PlayerCastAnimationPayload;
import net.jalbelio.nera_jadis.network.payload.SkillHudStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** H1: /cd 0 clears the skill cooldowns for an operator (permission 2) and refuses everyone else. */
class SkillCooldownCommandTest extends GameTestBase {
    @Test
    void cdZeroClearsTheCooldownSoTheNextPressCastsAgain() {
        ServerPlayer steve = castJudgmentAndWaitOutTheCastLock();
        pressZ();
        assertEquals(1, judgmentCasts(steve), "still on cooldown, the second press is refused");

        steve.setPermissionLevel(2);
        assertEquals(1, game.command(steve, "/cd 0"));
        // The confirmation is compared as translated text, so the test follows the language file.
        assertEquals(Component.translatable("message.nera_jadis.cooldowns_cleared").getString(),
                steve.getMessageLog().getLast().text().getString());
        SkillHudStatePayload hud = lastHud(steve);
        // The HUD is told to reset hard, with the first slot's remaining cooldown at 0.
        assertTrue(hud.hardReset());
        assertEquals(0, hud.firstRemaining());

        pressZ();
        assertEquals(2, judgmentCasts(steve));
    }

    @Test
    void withoutPermissionTwoCdIsRefused() {
        ServerPlayer steve = castJudgmentAndWaitOutTheCastLock();
        // A result of 0 means the command did nothing, and the next press is still refused.
        assertEquals(0, game.command(steve, "/cd 0"));
        pressZ();
        assertEquals(1, judgmentCasts(steve));
    }

    private ServerPlayer castJudgmentAndWaitOutTheCastLock() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.JUDGMENT.get(), EquipmentSlot.MAINHAND);
        tick(1);
        pressZ();
        assertEquals(1, judgmentCasts(steve));
        // Forty-five ticks clear the 40-tick cast lock but not the 200-tick cooldown, so a later
        // refusal comes from the cooldown alone.
        tick(45);
        return steve;
    }

    private void pressZ() {
        // A one-tick hold plus one more tick lets the server handle the press before casts are
        // counted.
        hold(GLFW.GLFW_KEY_Z, 1);
        tick(1);
    }

    private static long judgmentCasts(ServerPlayer player) {
        // Counts every cast animation with id 0 in the whole payload log, which is the number of
        // Judgment casts so far.
        return player.getPayloadLog().stream()
                .filter(p -> p instanceof PlayerCastAnimationPayload cast && cast.animationId() == 0).count();
    }

    private static SkillHudStatePayload lastHud(ServerPlayer player) {
        // Takes the latest HUD state in the log, the one sent after the command.
        return player.getPayloadLog().stream()
                .filter(SkillHudStatePayload.class::isInstance).map(SkillHudStatePayload.class::cast).toList().getLast();
    }
}
