// Stand-in for net.minecraft.world.entity.LightningBolt: a lightning strike that lasts a few ticks.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    /** Ticks a bolt stays before it goes away. */
    private static final int LIFE_TICKS = 8;

    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** A visual-only bolt sets no fires and hurts nothing. */
    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount >= LIFE_TICKS) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
