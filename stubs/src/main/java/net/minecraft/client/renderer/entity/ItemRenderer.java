// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer: draws item stacks (nothing is drawn here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * renderStatic draws nothing in this stub, unlike Minecraft, which draws the stack.
 */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
    }
}
