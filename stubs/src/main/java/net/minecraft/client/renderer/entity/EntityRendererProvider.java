// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider: makes an entity renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer gets when it is made. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemInHandRenderer itemInHandRenderer;
        private final ModelManager modelManager;
        /**
         * Each context makes its own ItemRenderer here, while the game hands every context the
         * client's single shared one.
         */
        private final ItemRenderer itemRenderer = new ItemRenderer();

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemInHandRenderer itemInHandRenderer,
                       ModelManager modelManager) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
            this.modelManager = modelManager;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public ItemInHandRenderer getItemInHandRenderer() {
            return itemInHandRenderer;
        }

        public ModelManager getModelManager() {
            return modelManager;
        }

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }
    }
}
