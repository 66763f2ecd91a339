// Stand-in for net.minecraft.world.entity.item.ItemEntity: an item stack lying or flying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /** Ticks before a lying item vanishes (five minutes). */
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.setOldPosAndRot();
        this.setItem(stack);
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    /** Falls and lands like any entity; an empty stack or an old item goes away. */
    @Override
    public void tick() {
        if (this.getItem().isEmpty()) {
            this.discard();
            return;
        }
        super.tick();
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        // Every item ages here; Minecraft skips ageing and despawn for its special never-despawn
        // age value.
        this.age++;
        if (this.age >= LIFETIME) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getInt("Age");
        this.pickupDelay = tag.getInt("PickupDelay");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Unlike Minecraft, the item stack itself is not saved, and these two go as ints rather
        // than shorts.
        tag.putInt("Age", this.age);
        tag.putInt("PickupDelay", this.pickupDelay);
    }
}
