/*
 * Adds demonic glove, horn and torso accessories to a player during the Chanting Demon ultimate,
 * chosen by the phase that ChantingDemonUltimateClientState reports for that player's id. Each
 * accessory has its own DemonicAccessoryRenderer, fed through a shared helper that prepares it for
 * the player and then draws it. Glove and horn stacks are shared by all players. Torso stacks are
 * kept per player id because their disappearing flag changes per player, and a player's stack is
 * dropped once that player's phase reads NONE.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.jalbelio.nera_jadis.client.ChantingDemonUltimateClientState;
import net.jalbelio.nera_jadis.client.FateBondClientState;
import net.jalbelio.nera_jadis.item.DemonicAccessoryItem;
import net.jalbelio.nera_jadis.registry.ModItems;

import software.bernie.geckolib.util.Color;

/**
 * Draws the demonic accessories (GeckoLib geometry, driven by {@link DemonicAccessoryRenderer}) on top of the
 * player during the Chanting Demon ultimate. Gloves, horn and torso pieces appear depending on the phase.
 */
public final class ChantingDemonAccessoryLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Packed light with block and sky light both at 15. Every accessory is drawn with it, so
     * accessories stay lit in dark places.
     */
    private static final int FULL_LIGHT = LightTexture.pack(15, 15);

    /**
     * Keeping a separate renderer for each accessory means preparing one never overwrites the
     * state another holds.
     */
    private final DemonicAccessoryRenderer gloveRenderer = new DemonicAccessoryRenderer();
    private final DemonicAccessoryRenderer hornRenderer = new DemonicAccessoryRenderer();
    private final DemonicAccessoryRenderer torsoRenderer = new DemonicAccessoryRenderer();
    /**
     * Torso stacks keyed by entity id. An entry is created on the first BERSERK or DISAPPEARING
     * frame and removed only when this layer sees the player in phase NONE.
     */
    private final Map<Integer, ItemStack> torsoStacks = new HashMap<>();
    /**
     * One glove stack and one horn stack serve every player. They are never mutated here.
     */
    private final ItemStack gloveStack = new ItemStack(ModItems.DEMONIC_GLOVE_ACCESSORY.get());
    private final ItemStack hornStack = new ItemStack(ModItems.DEMONIC_HORN_ACCESSORY.get());

    public ChantingDemonAccessoryLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible players and players hidden by a Fate Bond fusion get no accessories. The
        // return happens before the phase check, so their torso entry is kept.
        if (player.isInvisible() || FateBondClientState.isFusionHidden(player.getId())) {
            return;
        }

        int phase = ChantingDemonUltimateClientState.getPhase(player.getId());
        if (phase == ChantingDemonUltimateClientState.NONE) {
            // Leaving the ultimate discards the torso stack, so the next activation starts from a
            // fresh stack.
            torsoStacks.remove(player.getId());
            return;
        }

        // Gloves show in every active phase except 3.
        if (phase != ChantingDemonUltimateClientState.DISAPPEARING) {
            renderAccessory(gloveRenderer, gloveStack, EquipmentSlot.CHEST, player, poseStack, bufferSource,
                    packedLight, partialTick, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
        }
        // Horns show only in phase 2.
        if (phase == ChantingDemonUltimateClientState.BERSERK) {
            renderAccessory(hornRenderer, hornStack, EquipmentSlot.HEAD, player, poseStack, bufferSource,
                    packedLight, partialTick, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
        }
        // The torso piece shows in phase 2 and disappears in phase 3.
        if (phase == ChantingDemonUltimateClientState.BERSERK || phase == ChantingDemonUltimateClientState.DISAPPEARING) {
            // The stack is created once per player and then reused, so the disappearing flag set
            // on it carries over between frames.
            ItemStack torsoStack = torsoStacks.computeIfAbsent(player.getId(),
                    ignored -> new ItemStack(ModItems.DEMONIC_TORSO_ACCESSORY.get()));
            // Worked example: in BERSERK the glove, horn and torso draw with disappearing false.
            // In DISAPPEARING only the torso draws, with disappearing true. In any other non-NONE
            // phase only the glove draws.
            DemonicAccessoryItem.setDisappearing(torsoStack, phase == ChantingDemonUltimateClientState.DISAPPEARING);
            renderAccessory(torsoRenderer, torsoStack, EquipmentSlot.CHEST, player, poseStack, bufferSource,
                    packedLight, partialTick, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
        }
    }

    /**
     * Draws one accessory on the player using the parent player model's current pose.
     */
    private void renderAccessory(
            DemonicAccessoryRenderer renderer, ItemStack stack, EquipmentSlot slot, AbstractClientPlayer player,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick,
            float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        // prepForRender runs first so the renderer has the player, stack, slot, parent model and
        // buffer source before renderToBuffer draws.
        renderer.prepForRender(player, stack, slot, getParentModel(), bufferSource,
                partialTick, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
        renderer.renderToBuffer(poseStack, null, FULL_LIGHT, OverlayTexture.NO_OVERLAY, Color.WHITE.argbInt());
    }
}
