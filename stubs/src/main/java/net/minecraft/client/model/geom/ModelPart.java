// Stand-in for net.minecraft.client.model.geom.ModelPart: one posable part (pivot, rotation, scale, children).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;

    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    /**
     * Takes only children, so parts here carry no cubes. The game's constructor also takes a cube
     * list.
     */
    public ModelPart(Map<String, ModelPart> children) {
        this.children = new LinkedHashMap<>(children);
    }

    public ModelPart() {
        this(Map.of());
    }

    /** A part with no children at the given pivot. */
    public static ModelPart at(float x, float y, float z) {
        ModelPart part = new ModelPart();
        part.setPos(x, y, z);
        part.setInitialPose(part.storePose());
        return part;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public Map<String, ModelPart> getChildren() {
        return Collections.unmodifiableMap(children);
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Takes pivot and rotation from another part (scale and visibility stay). */
    public void copyFrom(ModelPart other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.xRot = other.xRot;
        this.yRot = other.yRot;
        this.zRot = other.zRot;
        this.xScale = other.xScale;
        this.yScale = other.yScale;
        this.zScale = other.zScale;
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    public void loadPose(PartPose pose) {
        this.x = pose.x();
        this.y = pose.y();
        this.z = pose.z();
        this.xRot = pose.xRot();
        this.yRot = pose.yRot();
        this.zRot = pose.zRot();
        this.xScale = 1.0F;
        this.yScale = 1.0F;
        this.zScale = 1.0F;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    /** Moves the pose stack to this part: pivot in sixteenths of a block, then Z-Y-X rotation, then scale. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /**
     * Draws nothing and does not visit children. In the game, a visible part applies its pose and
     * renders its cubes and children.
     */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
    }
}
