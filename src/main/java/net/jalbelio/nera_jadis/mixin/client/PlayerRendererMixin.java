/*
 * Hooks PlayerRenderer at two points. When render finishes, it hands the renderer's model and
 * cloak to PlayerCastAnimationManager.restore. When the skin is chosen, it swaps in the texture
 * FusionSkinPaletteClientState gives for the player's entity id. The restore undoes the pose that
 * PlayerModelMixin applied during setupAnim inside the same render.
 */
package net.jalbelio.nera_jadis.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.FusionSkinPaletteClientState;
import net.jalbelio.nera_jadis.client.animation.PlayerCastAnimationManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {
    // Every player of this skin model shares the model: undo the cast pose once the player and its layers are drawn.
    @Inject(
        method = "render(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("TAIL")
    )
    private void neraJadis$restoreCastAnimation(AbstractClientPlayer player, float entityYaw, float partialTick,
                                                PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                                CallbackInfo callbackInfo) {
        // The cast through Object lets the mixin call getModel on the PlayerRenderer it is merged
        // into.
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).getModel();
        // PlayerModelAccessor supplies the cloak, which PlayerModel keeps private.
        PlayerCastAnimationManager.restore(model, ((PlayerModelAccessor) model).neraJadis$getCloak());
    }

    // A fused host wears its recoloured skin once it is built; everyone else keeps their own.
    @Inject(
        method = "getTextureLocation(Lnet/minecraft/client/player/AbstractClientPlayer;)"
            + "Lnet/minecraft/resources/ResourceLocation;",
        at = @At("RETURN"),
        cancellable = true
    )
    private void neraJadis$useFusionSkin(AbstractClientPlayer player,
                                         CallbackInfoReturnable<ResourceLocation> callback) {
        // This runs after vanilla has chosen its texture; a null result leaves that choice in
        // place.
        ResourceLocation fusionSkin = FusionSkinPaletteClientState.textureForHost(player.getId());
        if (fusionSkin != null) {
            // Allowed only because the injector is cancellable; it replaces the return value.
            callback.setReturnValue(fusionSkin);
        }
    }
}
