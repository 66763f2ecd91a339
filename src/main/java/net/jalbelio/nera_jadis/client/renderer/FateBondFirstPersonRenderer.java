/*
 * Handles RenderHandEvent for the client player and takes over first-person hand drawing while a
 * Fate Bond is held. While the player is fusion-hidden it cancels both hands, and for an invisible
 * player it cancels the off-hand. For a held Fate Bond it applies its own arm pose and draws the
 * player's arm through PlayerRenderer. It then draws a copy of the bracelet, set to model data 3,
 * on that hand, plus a full-bright copy set to model data 2 while the skill glows. It cancels the
 * event so the default hand is not drawn as well.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.jalbelio.nera_jadis.client.FateBondClientState;
import net.jalbelio.nera_jadis.item.FateBondItem;

/**
 * Custom first-person renderer for the Fate Bond.
 *
 * Hides the hands while the player is fusion-hidden, and otherwise draws the arm through the player renderer
 * with the bracelet posed on it (via {@link PlayerModel#translateToHand} and
 * {@link FateBondFusionLayer#applyBraceletHandTransform}), plus a full-bright overlay while the skill glows.
 */
public final class FateBondFirstPersonRenderer {
    /**
     * Static-only holder; never instantiated.
     */
    private FateBondFirstPersonRenderer() {
    }

    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        AbstractClientPlayer player = minecraft.player;
        // With no player, or while scoping, the event is left untouched and default hand rendering
        // runs.
        if (player == null || player.isScoping()) {
            return;
        }

        if (FateBondClientState.isFusionHidden(player.getId())) {
            // Cancelling for both hands hides the whole first-person view of the arms.
            event.setCanceled(true);
            return;
        }
        // An invisible player renders no off-hand in first person.
        if (player.isInvisible() && event.getHand() == InteractionHand.OFF_HAND) {
            event.setCanceled(true);
            return;
        }

        // Other items fall through to default rendering. Non-Fate-Bond hands are left alone, apart
        // from the earlier cases.
        boolean realBracelet = event.getItemStack().getItem() instanceof FateBondItem;
        if (!realBracelet) {
            return;
        }
        ItemStack bracelet = event.getItemStack();
        if (bracelet.isEmpty()) {
            return;
        }
        // Maps the hand to a side of the body. Example: a left-handed player's off hand maps to
        // RIGHT.
        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? player.getMainArm()
                : player.getMainArm().getOpposite();

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        applyFirstPersonArmTransform(poseStack, arm, event.getEquipProgress(), event.getSwingProgress());
        // Copied so the held stack's components are not changed by the model-data override.
        ItemStack wornBracelet = bracelet.copy();
        wornBracelet.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(3));
        renderArmAndBracelet(player, arm, wornBracelet, poseStack, event);
        poseStack.popPose();
        // Cancelled only after drawing, so the default item-in-hand render does not draw the same
        // hand again.
        event.setCanceled(true);
    }

    /**
     * Builds the first-person pose for one arm. side mirrors every X offset and rotation for the
     * left arm, and swingProgress adds the attack bob.
     */
    private static void applyFirstPersonArmTransform(PoseStack poseStack, HumanoidArm arm,
                                                     float equipProgress, float swingProgress) {
        boolean right = arm == HumanoidArm.RIGHT;
        float side = right ? 1.0F : -1.0F;
        // Example: swingProgress 0.25 gives swingRoot 0.5, so x = -0.3*sin(pi/2) = -0.3, y =
        // 0.4*sin(pi) = 0 and z = -0.4*sin(pi/4) ≈ -0.283.
        float swingRoot = Mth.sqrt(swingProgress);
        float x = -0.3F * Mth.sin(swingRoot * 3.1415927F);
        float y = 0.4F * Mth.sin(swingRoot * 6.2831855F);
        float z = -0.4F * Mth.sin(swingProgress * 3.1415927F);
        // At rest (swing 0, equip 0) this moves to (side*0.64, -0.6, -0.72). Equip progress lowers
        // the arm by up to a further 0.6.
        poseStack.translate(side * (x + 0.64000005F), y - 0.6F + equipProgress * -0.6F, z - 0.71999997F);
        poseStack.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
        float attackYaw = Mth.sin(swingRoot * 3.1415927F);
        float attackRoll = Mth.sin(swingProgress * swingProgress * 3.1415927F);
        poseStack.mulPose(Axis.YP.rotationDegrees(side * attackYaw * 70.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * attackRoll * -20.0F));
        // From here on, the fixed translate and rotations move the pose into the frame
        // PlayerRenderer's hand methods draw the arm in.
        poseStack.translate(side * -1.0F, 3.6F, 3.5F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * 120.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(200.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * -135.0F));
        poseStack.translate(side * 5.6F, 0.0F, 0.0F);
    }

    private static void renderArmAndBracelet(AbstractClientPlayer player, HumanoidArm arm, ItemStack bracelet,
                                             PoseStack poseStack, RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The cast assumes the dispatcher returns a PlayerRenderer for the client player.
        PlayerRenderer playerRenderer = (PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(player);

        if (arm == HumanoidArm.RIGHT) {
            // The arm is drawn first, under the pose set in applyFirstPersonArmTransform.
            playerRenderer.renderRightHand(poseStack, event.getMultiBufferSource(), event.getPackedLight(), player);
        } else {
            playerRenderer.renderLeftHand(poseStack, event.getMultiBufferSource(), event.getPackedLight(), player);
        }

        // Pushed so the hand-attachment transforms below do not leak into the caller's pose, which
        // it pops itself.
        poseStack.pushPose();
        PlayerModel<AbstractClientPlayer> model = playerRenderer.getModel();
        // Moves to the hand of the model's current arm pose, then applies the bracelet offset
        // shared with the third-person fusion layer.
        model.translateToHand(arm, poseStack);
        FateBondFusionLayer.applyBraceletHandTransform(poseStack, arm);
        ItemInHandRenderer itemRenderer = minecraft.getEntityRenderDispatcher().getItemInHandRenderer();
        boolean left = arm == HumanoidArm.LEFT;
        // Third-person display contexts are used because the bracelet is placed through the
        // model's hand transform. The left flag mirrors it for the left arm.
        itemRenderer.renderItem(player, bracelet,
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                left, poseStack, event.getMultiBufferSource(), event.getPackedLight());
        // While the skill glows, re-render the overlay variant at full brightness.
        if (FateBondItem.isSkillGlowing(bracelet)) {
            // A separate copy, so the model data 3 set on the worn bracelet is left as it is.
            ItemStack overlay = bracelet.copy();
            overlay.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(2));
            // Drawn under the same pose as the base bracelet so the two overlap, lit at
            // FULL_BRIGHT instead of the event's packed light.
            itemRenderer.renderItem(player, overlay,
                    left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    left, poseStack, event.getMultiBufferSource(), LightTexture.FULL_BRIGHT);
        }
        poseStack.popPose();
    }
}
