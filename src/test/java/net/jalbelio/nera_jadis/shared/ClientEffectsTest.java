/*
 * Drives skills on the server or by key, then reads the local client's camera, field of view,
 * particle engine and creative tabs. In the shake tests, another player casts while the first
 * player is moved across the range, from outside to inside or the reverse. shaken() finds a shake
 * by comparing the camera's rotation with the player's. fov() and items() turn client state into
 * values the tests can compare.
 */
package net.jalbelio.nera_jadis.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.client.particle.WaterGatherParticle;
import net.jalbelio.nera_jadis.event.JudgmentSkillController;
import net.jalbelio.nera_jadis.event.SkySpearSkillHandler;
import net.jalbelio.nera_jadis.registry.ModCreativeTabs;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.skill.JudgmentSkillType;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * H5: another player's Judgment cast shakes the local camera within 24 blocks and a Sky Spear charge within 12
 * (the casters' clients send what the skill payloads' handlers run); the creative tabs list their items; a
 * particle a skill sends is made on the client by its registered provider; a Sky Spear dive widens the view.
 */
class ClientEffectsTest extends GameTestBase {
    @Test
    void judgmentCastShakesTheCameraOnlyWithin24Blocks() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        ServerPlayer alex = join("Alex", 30.5, 64, 0.5);
        give(alex, ModItems.JUDGMENT.get(), EquipmentSlot.MAINHAND);
        tick(1);
        // The skill is started on the server for the other player directly. Thirty blocks is
        // beyond the 24-block range.
        JudgmentSkillController.activate(alex, JudgmentSkillType.ALL_CREATION_PUNISHMENT);
        tick(3);
        assertFalse(shaken(), "30 blocks away");

        // Moving to x 15.5 leaves 15 blocks to the caster, inside the range.
        steve.teleportTo(steve.serverLevel(), 15.5, 64, 0.5, 0.0F, 0.0F);
        tick(2);
        assertTrue(shaken(), "15 blocks away");
    }

    @Test
    void skySpearChargeShakesTheCameraOnlyWithin12Blocks() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        ServerPlayer alex = join("Alex", 8.5, 64, 0.5);
        give(alex, ModItems.SKY_SPEAR.get(), EquipmentSlot.MAINHAND);
        tick(1);
        SkySpearSkillHandler.handleAction(alex, 0);
        tick(3);
        // Eight blocks from the charging caster is inside the 12-block range.
        assertTrue(shaken(), "8 blocks away");

        // x -5.5 is 14 blocks from the caster at x 8.5, outside the range.
        steve.teleportTo(steve.serverLevel(), -5.5, 64, 0.5, 0.0F, 0.0F);
        tick(2);
        assertFalse(shaken(), "14 blocks away");
    }

    @Test
    void skySpearDiveWidensTheFieldOfView() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.SKY_SPEAR.get(), EquipmentSlot.MAINHAND);
        steve.teleportTo(steve.serverLevel(), 0.5, 64, 0.5, 0.0F, 45.0F);
        tick(1);
        // Seventy is the field of view before any skill, and the 45-degree downward look sets the
        // dive's path.
        assertEquals(70.0, fov(), 0.01);
        // Z is held for 22 ticks, then 22 more ticks run before the field of view is read.
        hold(GLFW.GLFW_KEY_Z, 22);
        tick(22);
        assertTrue(fov() > 90.0, "diving along a 45-degree look");
    }

    @Test
    void creativeTabsListTheirItems() {
        join("Steve", 0.5, 64, 0.5);
        // The lists compare in order, so a change in a tab's item order also fails the test.
        assertEquals(List.of(ModItems.JUDGMENT.get(), ModItems.RESTRICTED_JUDGMENT.get(), ModItems.SKY_SPEAR.get(),
                        ModItems.ARROGANT_WATER_DRAGON_KING.get(), ModItems.PLAIN_STAFF.get(),
                        ModItems.UNNAMED_SHORT_SWORD.get(), ModItems.CHANTING_DEMON.get()),
                items(ModCreativeTabs.ETERNAL_NIGHT_WEAPONS.get().getDisplayItems()));
        // Only the number of entries in the materials tab is checked.
        assertEquals(7, ModCreativeTabs.ETERNAL_NIGHT_MATERIALS.get().getDisplayItems().size());
        assertEquals(List.of(ModItems.BLUE_BOND.get(), ModItems.RED_BOND.get(), ModItems.BROKEN_JUDGMENT.get()),
                items(ModCreativeTabs.ETERNAL_NIGHT_ITEMS.get().getDisplayItems()));
        assertEquals(List.of(ModItems.FRIEND.get()), items(ModCreativeTabs.FURNITURE.get().getDisplayItems()));
    }

    @Test
    void aSentParticleIsMadeByItsRegisteredProvider() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.ARROGANT_WATER_DRAGON_KING.get(), EquipmentSlot.MAINHAND);
        tick(1);
        key(GLFW.GLFW_KEY_X, true);
        tick(5);
        boolean made = Minecraft.getInstance().particleEngine.getParticles().stream()
                .anyMatch(WaterGatherParticle.class::isInstance);
        // The key is released before the assertion, so it is let go even when the check fails.
        key(GLFW.GLFW_KEY_X, false);
        assertTrue(made);
    }

    /**
     * Adds up the yaw and pitch gaps between camera and player. Any total above 0.01 degrees
     * counts as a shake.
     */
    private static boolean shaken() {
        Minecraft minecraft = Minecraft.getInstance();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        return Math.abs(camera.getYRot() - minecraft.player.getYRot())
                + Math.abs(camera.getXRot() - minecraft.player.getXRot()) > 0.01F;
    }

    private static double fov() {
        Minecraft minecraft = Minecraft.getInstance();
        // Uses partial tick 1.0 with the FOV setting applied, so the result is the field of view
        // actually rendered.
        return minecraft.gameRenderer.getFov(minecraft.gameRenderer.getMainCamera(), 1.0F, true);
    }

    /**
     * Keeps order and repeats, so the tab comparisons above also catch duplicates.
     */
    private static List<Item> items(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::getItem).toList();
    }
}
