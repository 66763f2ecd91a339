// Stand-in for net.minecraft.world.level.portal.DimensionTransition: where an entity changing level ends up.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * This record has no missingRespawnBlock flag, unlike the real record.
 */
public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot,
        PostDimensionTransition postDimensionTransition) {
    /** Nothing to do after arriving. */
    public static final PostDimensionTransition DO_NOTHING = entity -> {
    };

    /** Run on the entity after it arrived. */
    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);
    }
}
