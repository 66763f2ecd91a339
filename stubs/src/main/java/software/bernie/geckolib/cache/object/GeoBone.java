// Stand-in for software.bernie.geckolib.cache.object.GeoBone: one bone of a baked model, with its current pose.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/** Rotations are in radians, positions are offsets in model pixels from the bone's rest place. */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final float initialRotX;
    private final float initialRotY;
    private final float initialRotZ;

    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float scaleZ = 1.0F;
    private boolean hidden;

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ,
            float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.initialRotX = rotX;
        this.initialRotY = rotY;
        this.initialRotZ = rotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return this.name;
    }

    public GeoBone getParent() {
        return this.parent;
    }

    public List<GeoBone> getChildBones() {
        return this.children;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getPivotZ() {
        return this.pivotZ;
    }

    public float getInitialRotX() {
        return this.initialRotX;
    }

    public float getInitialRotY() {
        return this.initialRotY;
    }

    public float getInitialRotZ() {
        return this.initialRotZ;
    }

    public float getRotX() {
        return this.rotX;
    }

    public float getRotY() {
        return this.rotY;
    }

    public float getRotZ() {
        return this.rotZ;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    public void updateRotation(float x, float y, float z) {
        this.rotX = x;
        this.rotY = y;
        this.rotZ = z;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public float getPosZ() {
        return this.posZ;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setPosZ(float posZ) {
        this.posZ = posZ;
    }

    public void updatePosition(float x, float y, float z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getScaleZ() {
        return this.scaleZ;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }

    public void updateScale(float x, float y, float z) {
        this.scaleX = x;
        this.scaleY = y;
        this.scaleZ = z;
    }

    /** A hidden bone is not drawn, nor are its children. */
    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Puts rotation, position and scale back to the model's rest pose (visibility is kept). */
    public void resetPose() {
        updateRotation(this.initialRotX, this.initialRotY, this.initialRotZ);
        updatePosition(0.0F, 0.0F, 0.0F);
        updateScale(1.0F, 1.0F, 1.0F);
    }

    @Override
    public String toString() {
        return "GeoBone[" + this.name + "]";
    }
}
