// Stand-in for net.minecraft.client.model.PlayerModel: the humanoid model plus the outer skin layer parts.
package net.minecraft.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final ModelPart cloak;
    private final boolean slim;

    /** Reads the humanoid parts plus left_sleeve, right_sleeve, left_pants, right_pants, jacket and cloak. */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
        // The game's PlayerModel also reads an "ear" child, but this stub does not, so a root
        // needs no ear part here.
        this.cloak = root.getChild("cloak");
    }

    public PlayerModel(boolean slim) {
        this(createDefaultPlayerRoot(slim), slim);
    }

    public static ModelPart createDefaultPlayerRoot(boolean slim) {
        ModelPart humanoid = createDefaultRoot();
        Map<String, ModelPart> parts = new LinkedHashMap<>(humanoid.getChildren());
        // The slim flag is ignored, and sleeves sit at height 2 either way. In the game, slim
        // models have narrower arms placed at height 2.5.
        float armY = 2.0F;
        parts.put("left_sleeve", ModelPart.at(5.0F, armY, 0.0F));
        parts.put("right_sleeve", ModelPart.at(-5.0F, armY, 0.0F));
        parts.put("left_pants", ModelPart.at(1.9F, 12.0F, 0.0F));
        parts.put("right_pants", ModelPart.at(-1.9F, 12.0F, 0.0F));
        parts.put("jacket", ModelPart.at(0.0F, 0.0F, 0.0F));
        parts.put("cloak", ModelPart.at(0.0F, 0.0F, 0.0F));
        return new ModelPart(parts);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        jacket.copyFrom(body);
    }

    public ModelPart getCloak() {
        return cloak;
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = visible;
        rightSleeve.visible = visible;
        leftPants.visible = visible;
        rightPants.visible = visible;
        jacket.visible = visible;
    }
}
