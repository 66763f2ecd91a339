// Stand-in for net.neoforged.neoforge.client.event.EntityRenderersEvent: renderer registration and player layer hooks.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Both events act straight on an entity render dispatcher, either passed in or the running
 * client's, rather than going through NeoForge's renderer loading.
 */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {
    }

    /** Collects the renderer provider of each entity and block entity type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers =
            new LinkedHashMap<>();

        /** Registers into the running client's dispatchers. */
        public RegisterRenderers() {
            this(Minecraft.getInstance().getEntityRenderDispatcher(),
                Minecraft.getInstance().getBlockEntityRenderDispatcher());
        }

        public RegisterRenderers(EntityRenderDispatcher entityRenderDispatcher,
                                 BlockEntityRenderDispatcher blockEntityRenderDispatcher) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        }

        /** Keeps the provider; the dispatcher makes the renderer from it at once. */
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            // NeoForge only stores the provider here and builds renderers from it later, when
            // resources reload.
            entityRenderers.put(entityType, provider);
            entityRenderDispatcher.register(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> blockEntityType, BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(blockEntityType, provider);
            // Block entities go the same way, while NeoForge also defers them to resource reload.
            blockEntityRenderDispatcher.register(blockEntityType, provider);
        }

    }

    /** Lets mods add layers to the made renderers (player renderers by skin model, others by type). */
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        /** Over the running client's renderers. */
        public AddLayers() {
            this(Minecraft.getInstance().getEntityRenderDispatcher());
        }

        public AddLayers(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return dispatcher.getSkinMap().keySet();
        }

        public PlayerRenderer getSkin(PlayerSkin.Model model) {
            return dispatcher.getSkinMap().get(model);
        }

        public Set<EntityType<?>> getEntityTypes() {
            return dispatcher.getRenderers().keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<?>> R getRenderer(EntityType<?> entityType) {
            return (R) dispatcher.getRenderer(entityType);
        }
    }
}
