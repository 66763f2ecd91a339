// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: makes a block entity renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a block entity renderer gets when it is made. */
    class Context {
        private final EntityRenderDispatcher entityRenderer;

        public Context(EntityRenderDispatcher entityRenderer) {
            this.entityRenderer = entityRenderer;
        }

    }
}
