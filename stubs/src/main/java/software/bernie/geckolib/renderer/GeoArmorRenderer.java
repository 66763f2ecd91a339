// Stand-in for software.bernie.geckolib.renderer.GeoArmorRenderer: a GeckoLib armour model worn over a humanoid.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * prepForRender says what is worn by whom in which slot; renderToBuffer then runs the frame. The armour bones
 * (armorHead, armorBody, armorRightArm, armorLeftArm, armorRightLeg, armorLeftLeg, armorRightBoot,
 * armorLeftBoot) are shown only for the slot being rendered.
 */
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;
    protected Entity currentEntity;
    protected ItemStack currentStack;
    protected EquipmentSlot currentSlot;
    protected MultiBufferSource bufferSource;
    protected float partialTick;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoArmorRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    public Entity getCurrentEntity() {
        return this.currentEntity;
    }

    @Override
    public long getInstanceId(T animatable) {
        return GeoItem.getId(this.currentStack);
    }

    @Override
    public double getAnimationTick(T animatable, float partialTick) {
        return animatable.getTick(this.currentEntity != null ? this.currentEntity : this.currentStack) + partialTick;
    }

    /** Sets up the next renderToBuffer: the wearer, the stack, its slot and the wearer's model and pose. */
    @SuppressWarnings("unchecked")
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> baseModel, MultiBufferSource bufferSource, float partialTick,
            float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        // Of the arguments, baseModel, limbSwing, limbSwingAmount, netHeadYaw and headPitch are
        // ignored here. GeckoLib's armour renderer copies the wearer's model parts so that the
        // armour bones follow the head, body, arms and legs. In this stub nothing moves the armour
        // bones to the wearer's pose.
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        this.bufferSource = bufferSource;
        this.partialTick = partialTick;
        this.animatable = (T) stack.getItem();
    }

    /** Runs the frame prepared by prepForRender (does nothing if none was). */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            int colour) {
        if (this.currentStack == null || this.animatable == null) {
            return;
        }
        // The packedOverlay and colour arguments are dropped. The overlay is left at 0 and no
        // colour is passed on.
        defaultRender(poseStack, this.animatable, this.bufferSource, null, buffer, 0.0F, this.partialTick, packedLight);
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
            int colour) {
        if (!isReRender) {
            applyBoneVisibilityBySlot(model, this.currentSlot);
        }
    }

    /** Shows the armour bones of the slot and hides the others. */
    protected void applyBoneVisibilityBySlot(BakedGeoModel model, EquipmentSlot slot) {
        setBoneVisible(model, "armorHead", slot == EquipmentSlot.HEAD);
        setBoneVisible(model, "armorBody", slot == EquipmentSlot.CHEST);
        setBoneVisible(model, "armorRightArm", slot == EquipmentSlot.CHEST);
        setBoneVisible(model, "armorLeftArm", slot == EquipmentSlot.CHEST);
        setBoneVisible(model, "armorRightLeg", slot == EquipmentSlot.LEGS);
        setBoneVisible(model, "armorLeftLeg", slot == EquipmentSlot.LEGS);
        setBoneVisible(model, "armorRightBoot", slot == EquipmentSlot.FEET);
        setBoneVisible(model, "armorLeftBoot", slot == EquipmentSlot.FEET);
    }

    protected static void setBoneVisible(BakedGeoModel model, String boneName, boolean visible) {
        model.getBone(boneName).ifPresent(bone -> bone.setHidden(!visible));
    }

    @Override
    public AnimationState<T> createAnimationState(T animatable, float partialTick) {
        AnimationState<T> state = new AnimationState<>(animatable, partialTick);
        state.setData(DataTickets.ITEMSTACK, this.currentStack);
        state.setData(DataTickets.EQUIPMENT_SLOT, this.currentSlot);
        if (this.currentEntity != null) {
            state.setData(DataTickets.ENTITY, this.currentEntity);
        }
        return state;
    }
}
