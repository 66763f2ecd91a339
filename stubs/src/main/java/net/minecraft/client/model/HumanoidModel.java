// Stand-in for net.minecraft.client.model.HumanoidModel: head, body, arms and legs with their poses and arm poses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    /** Reads the parts named head, hat, body, right_arm, left_arm, right_leg and left_leg from the root. */
    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** A model with the standard humanoid pivots. */
    public HumanoidModel() {
        this(createDefaultRoot());
    }

    /** Root part with the biped parts at their usual pivots (in sixteenths of a block). */
    public static ModelPart createDefaultRoot() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", ModelPart.at(0.0F, 0.0F, 0.0F));
        parts.put("hat", ModelPart.at(0.0F, 0.0F, 0.0F));
        parts.put("body", ModelPart.at(0.0F, 0.0F, 0.0F));
        parts.put("right_arm", ModelPart.at(-5.0F, 2.0F, 0.0F));
        parts.put("left_arm", ModelPart.at(5.0F, 2.0F, 0.0F));
        parts.put("right_leg", ModelPart.at(-1.9F, 12.0F, 0.0F));
        parts.put("left_leg", ModelPart.at(1.9F, 12.0F, 0.0F));
        return new ModelPart(parts);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        // Arms and legs swing opposite each other with the walk cycle.
        float swing = (float) Math.cos(limbSwing) * limbSwingAmount;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -swing;
        leftLeg.xRot = swing;
        hat.copyFrom(head);
    }

    public void setAllVisible(boolean visible) {
        head.visible = visible;
        hat.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
    }

    protected ModelPart getArm(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    /** Moves the pose stack onto the given arm. */
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        getArm(arm).translateAndRotate(poseStack);
    }

    /** How an arm is held. */
    public enum ArmPose {
        EMPTY,
        ITEM,
        THROW_SPEAR
    }
}
