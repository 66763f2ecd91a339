/*
 * Block entity that gives a block GeckoLib animation state. It binds itself to the registered
 * FRIEND type and gives GeckoLib its own animation cache, with no animation controllers attached.
 */
package net.jalbelio.nera_jadis.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.jalbelio.nera_jadis.registry.ModBlockEntityTypes;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class FriendBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * Built once per instance and bound to it. GeckoLib reads animation state through
     * getAnimatableInstanceCache, so a new cache on each call would lose that state.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public FriendBlockEntity(BlockPos position, BlockState state) {
        // The type is read from its registry holder at construction, so registration must be
        // complete before any instance is created.
        super(ModBlockEntityTypes.FRIEND.get(), position, state);
    }

    // No animation controllers are registered.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
