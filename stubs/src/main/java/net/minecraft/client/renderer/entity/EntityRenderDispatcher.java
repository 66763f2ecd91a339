// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderer of each entity type and skin model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final ModelManager modelManager;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    public EntityRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
        EntityRendererProvider.Context context = createContext();
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    public EntityRendererProvider.Context createContext() {
        return new EntityRendererProvider.Context(this, itemInHandRenderer, modelManager);
    }

    /** Makes and keeps the renderer for an entity type. */
    public <T extends Entity> EntityRenderer<T> register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        // The game fills this map from its own renderer table on resource reload; here each type
        // is added only through this method.
        EntityRenderer<T> renderer = provider.create(createContext());
        renderers.put(type, renderer);
        return renderer;
    }

    /** The renderer for the entity: by skin model for players, by entity type otherwise; null if none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Draws the entity with its renderer at x, y, z (relative to the camera); nothing if it has no renderer. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        // Only the camera-relative move is applied; the game also adds the renderer's render
        // offset and draws shadow, flames and debug hitboxes around the call.
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    public EntityRenderer<?> getRenderer(EntityType<?> type) {
        return renderers.get(type);
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return Collections.unmodifiableMap(renderers);
    }

    public Map<PlayerSkin.Model, PlayerRenderer> getSkinMap() {
        return Collections.unmodifiableMap(playerRenderers);
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }
}
