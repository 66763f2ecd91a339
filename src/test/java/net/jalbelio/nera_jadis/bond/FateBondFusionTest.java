/*
 * Runs the fate-bond fusion through the booted game the way a player would: Steve holds the blue
 * bond, summons the fake player with /npc, and keeps V down to fuse with it. The tests check the
 * fused stats, name, client payload, drawn text and advancement. They also check the split once
 * the fusion ends, with the bonds back in place, and the cooldown message. A second test shows
 * that the host's death ends the fusion and kills the partner, and a third checks how a 64×32 skin
 * is remapped.
 */
package net.jalbelio.nera_jadis.bond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import net.jalbelio.nera_jadis.GameTestBase;
import net.jalbelio.nera_jadis.client.SkinPaletteMapper;
import net.jalbelio.nera_jadis.event.FateBondSkillHandler;
import net.jalbelio.nera_jadis.network.payload.FateBondFusionStatePayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** F1: a blue-bond player holding V beside the /npc fake player fuses with it for 60 s, then both split. */
class FateBondFusionTest extends GameTestBase {
    @Test
    void holdingVBesideTheNpcFusesThenSplitsWithCooldown() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        // Permission level 4 lets Steve run /npc; FateBondNpcCommandTest shows that a player
        // without it is refused.
        steve.setPermissionLevel(4);
        give(steve, ModItems.BLUE_BOND.get(), EquipmentSlot.MAINHAND);
        // Base armour is set to 4 so the fused armour can be checked against a known value.
        steve.getAttribute(Attributes.ARMOR).setBaseValue(4.0);
        game.command(steve, "/npc");
        tick(1);
        FakePlayer npc = npc();

        // V stays down from here; the test expects participation after 61 ticks and the fused
        // stats 21 ticks after that.
        key(GLFW.GLFW_KEY_V, true);
        tick(61);
        assertTrue(FateBondSkillHandler.isParticipating(steve));
        tick(21);
        // While fused, max health is 60 and armour is 6, against 20 and the base of 4 set above.
        assertEquals(60.0F, steve.getMaxHealth(), 1.0E-4);
        assertEquals(6.0, steve.getAttributeValue(Attributes.ARMOR), 1.0E-6);
        // The expected name is "St", the first two letters of Steve, followed by the last four
        // characters of the fake player's profile name.
        String fusedName = "St" + npc.getGameProfile().getName().substring(npc.getGameProfile().getName().length() - 4);
        assertEquals(fusedName, steve.getDisplayName().getString());
        // The client must have been sent the fusion state with Steve's entity id, the active flag
        // and that same name.
        assertTrue(steve.getPayloadLog().contains(new FateBondFusionStatePayload(steve.getId(), true, fusedName)));
        // The text drawn in the client's last frame must include this string.
        assertTrue(Minecraft.getInstance().lastFrame().getDrawnText().contains("融合剩余：60秒"));
        assertTrue(npc.isInvisible());
        assertTrue(steve.getAdvancements().getCompleted()
                .contains(ResourceLocation.fromNamespaceAndPath("nera_jadis", "fusion_strength")));

        // After V is released, 1200 ticks (60 s at 20 ticks a second) outlast the fusion.
        key(GLFW.GLFW_KEY_V, false);
        tick(1200);
        assertFalse(FateBondSkillHandler.isParticipating(steve));
        assertEquals(20.0F, steve.getMaxHealth(), 1.0E-4);
        // After the split, Steve holds the blue bond again and the partner holds the red bond in
        // its off hand and is visible.
        assertTrue(steve.getMainHandItem().is(ModItems.BLUE_BOND.get()));
        assertTrue(npc.getOffhandItem().is(ModItems.RED_BOND.get()));
        assertFalse(npc.isInvisible());

        // Pressing V again right after the split is refused, and the message names 20 s.
        key(GLFW.GLFW_KEY_V, true);
        tick(2);
        assertTrue(steve.getMessageLog().getLast().text().getString().contains("20 s"));
        assertFalse(FateBondSkillHandler.isParticipating(steve));
    }

    @Test
    void hostDeathEndsTheFusionAndKillsThePartner() {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        steve.setPermissionLevel(4);
        give(steve, ModItems.BLUE_BOND.get(), EquipmentSlot.MAINHAND);
        game.command(steve, "/npc");
        tick(1);
        FakePlayer npc = npc();
        key(GLFW.GLFW_KEY_V, true);
        // 82 ticks, the 61 plus 21 from the first test, bring both players into the fused state.
        tick(82);
        assertTrue(FateBondSkillHandler.isAttached(npc));

        // One tick after the host is killed, neither side is participating any more.
        steve.kill();
        tick(1);
        assertFalse(FateBondSkillHandler.isParticipating(steve));
        assertFalse(FateBondSkillHandler.isParticipating(npc));
        // The partner does not outlive the fusion.
        assertFalse(npc.isAlive());
    }

    @Test
    void aLegacySkinGetsItsLeftLegFromTheRightOne() {
        // A 64×32 image uses the legacy skin layout, which has no separate left leg.
        NativeImage legacy = new NativeImage(64, 32, true);
        legacy.fillRect(0, 20, 16, 12, 0xFF808080); // the right leg's four sides
        // remap takes the legacy skin and an empty 64×64 image and returns the fused image.
        NativeImage fused = SkinPaletteMapper.remap(legacy, new NativeImage(64, 64, true));
        // Row 52 runs across the left leg's side faces, x 16 to 31, in the 64×64 layout; each
        // pixel there must be fully opaque.
        for (int x = 16; x < 32; x++) {
            assertEquals(255, FastColor.ABGR32.alpha(fused.getPixelRGBA(x, 52)), "left leg at x " + x);
        }
    }
}
