// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: the renderer of each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Renderers exist here only as register adds them, unlike Minecraft, where the dispatcher builds
 * each one from its registry on resource reload.
 */
public class BlockEntityRenderDispatcher {
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new LinkedHashMap<>();

    public BlockEntityRenderDispatcher(EntityRenderDispatcher entityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    /** Makes and keeps the renderer for a block entity type. */
    public <T extends BlockEntity> BlockEntityRenderer<T> register(BlockEntityType<? extends T> type,
            BlockEntityRendererProvider<T> provider) {
        BlockEntityRenderer<T> renderer = provider.create(new BlockEntityRendererProvider.Context(entityRenderDispatcher));
        renderers.put(type, renderer);
        return renderer;
    }

    public BlockEntityRenderer<?> getRenderer(BlockEntityType<?> type) {
        return renderers.get(type);
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> getRenderers() {
        return Collections.unmodifiableMap(renderers);
    }
}
