// Stand-in for net.minecraft.client.renderer.ItemInHandRenderer: draws held items (nothing is drawn here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * renderItem draws nothing in this stub, unlike Minecraft, which draws the held item.
 */
public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
                           PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }
}
