// Stand-in for net.minecraft.world.level.ExplosionDamageCalculator: decides what an explosion affects.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    /** Bedrock withstands explosions; other non-air blocks break. */
    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return !state.isAir() && !state.is(Blocks.BEDROCK);
    }
}
