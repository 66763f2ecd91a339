// Stand-in for net.minecraft.client.renderer.entity.player.PlayerRenderer: the player renderer; posts RenderPlayerEvent.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final boolean slim;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(slim), 0.5F);
        this.slim = slim;
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    /** RenderPlayerEvent.Pre (a cancelled one skips the player), the model and layers, then RenderPlayerEvent.Post. */
    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        RenderPlayerEvent.Pre pre = new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, bufferSource,
            packedLight);
        NeoForge.EVENT_BUS.post(pre);
        if (pre.isCanceled()) {
            return;
        }
        // Part visibility and arm poses are not set from the player first, as the game does.
        super.render(player, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, poseStack, bufferSource,
            packedLight));
    }

    /** Poses the right arm for first person; nothing is drawn. */
    public void renderRightHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                AbstractClientPlayer player) {
        // Only the pose is reset; the game also draws the arm and sleeve with the skin texture.
        model.rightArm.resetPose();
        model.rightSleeve.copyFrom(model.rightArm);
    }

    /** Poses the left arm for first person; nothing is drawn. */
    public void renderLeftHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                               AbstractClientPlayer player) {
        model.leftArm.resetPose();
        model.leftSleeve.copyFrom(model.leftArm);
    }
}
