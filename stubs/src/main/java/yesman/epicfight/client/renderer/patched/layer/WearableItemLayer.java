// Stand-in for yesman.epicfight.client.renderer.patched.layer.WearableItemLayer: Epic Fight's armour layer.
package yesman.epicfight.client.renderer.patched.layer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class WearableItemLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends HumanoidModel<E>,
        AM extends HumanoidMesh> extends PatchedLayer<E, T, M, HumanoidArmorLayer<E, M, M>> {
    private final AssetAccessor<AM> meshProvider;
    private final Map<Item, SkinnedMesh> armorMeshes = new HashMap<>();

    /**
     * This stub ignores firstPersonModel and modelManager, which Epic Fight's class keeps and uses
     * when drawing armour.
     */
    public WearableItemLayer(AssetAccessor<AM> meshProvider, boolean firstPersonModel, ModelManager modelManager) {
        this.meshProvider = meshProvider;
    }

    /** Drawing the worn armour: the stand-in draws nothing. */
    @Override
    public void renderLayer(T entityPatch, E entity, HumanoidArmorLayer<E, M, M> vanillaLayer, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot,
            float partialTicks) {
    }

    /** The mesh an armour item is drawn with: the layer's body mesh, kept per item. */
    protected SkinnedMesh getCachedModel(Item item) {
        return this.armorMeshes.computeIfAbsent(item, key -> this.meshProvider.get());
    }
}
