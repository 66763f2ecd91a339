// Stand-in for yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch: Epic Fight's data attached to a living entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.model.Armature;

public class LivingEntityPatch<T extends LivingEntity> {
    private final T original;
    private final Armature armature;

    public LivingEntityPatch(T original, Armature armature) {
        this.original = original;
        this.armature = armature;
    }

    public Armature getArmature() {
        return this.armature;
    }
}
