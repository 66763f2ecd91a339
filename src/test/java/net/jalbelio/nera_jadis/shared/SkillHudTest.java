/*
 * Checks that the weapon in a player's main hand decides which skill icons the client HUD draws,
 * and that a skill on cooldown gets a filled veil over its icon. The test joins a player, gives a
 * weapon, runs ticks and then reads the client's last drawn frame. The frame, fills and icons
 * helpers filter that frame's draw calls and build the expected texture locations. Each weapon
 * change is followed by two ticks before a frame is inspected.
 */
package net.jalbelio.nera_jadis.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** H2: the server's HUD snapshot reaches the client, which draws the held weapon's slot icons and cooldown veils. */
class SkillHudTest extends GameTestBase {
    @Test
    void hudDrawsTheHeldWeaponsSlotsAndVeilsTheCoolingOne() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, ModItems.JUDGMENT.get(), EquipmentSlot.MAINHAND);
        tick(2);
        // JUDGMENT shows four icons, 1 to 4 in draw order, and no fill call means no slot is
        // veiled yet.
        assertEquals(icons(1, 2, 3, 4), frame().getDrawnTextures());
        assertTrue(fills().isEmpty());

        hold(GLFW.GLFW_KEY_Z, 1);
        tick(1);
        // The first texture call is taken as the Z slot's icon, which relies on icons being drawn
        // in slot order, as the list check above also requires.
        GuiGraphics.DrawCall firstIcon = frame().getDrawCalls().stream()
                .filter(call -> call.kind() == GuiGraphics.Kind.TEXTURE).findFirst().orElseThrow();
        // An area of 16 × 16 = 256 means the first fill spans a whole icon; only its area is
        // checked, not its shape.
        assertEquals(16 * 16, fills().getFirst().width() * fills().getFirst().height(), "the veil covers the icon");
        // Each fill must start inside the first icon's column, from x up to but not including x +
        // 16, so no other slot is veiled.
        assertTrue(fills().stream().allMatch(fill -> fill.x() >= firstIcon.x() && fill.x() < firstIcon.x() + 16),
                "only the Z slot is cooling");

        give(steve, ModItems.SKY_SPEAR.get(), EquipmentSlot.MAINHAND);
        tick(2);
        // SKY_SPEAR has two icons and no veils, so JUDGMENT's running cooldown is not drawn once
        // that weapon is put away.
        assertEquals(icons(1, 2), frame().getDrawnTextures());
        assertTrue(fills().isEmpty());
    }

    private static GuiGraphics frame() {
        return Minecraft.getInstance().lastFrame();
    }

    private static List<GuiGraphics.DrawCall> fills() {
        return frame().getDrawCalls().stream().filter(call -> call.kind() == GuiGraphics.Kind.FILL).toList();
    }

    /**
     * Builds nera_jadis:textures/gui/skill_N.png for each number in the order given; for example,
     * icons(1, 2) gives skill_1 and then skill_2.
     */
    private static List<ResourceLocation> icons(int... numbers) {
        return java.util.Arrays.stream(numbers)
                .mapToObj(n -> ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/gui/skill_" + n + ".png"))
                .toList();
    }
}
