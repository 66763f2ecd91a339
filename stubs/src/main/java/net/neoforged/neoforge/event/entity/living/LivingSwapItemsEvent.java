// Stand-in for net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent: a living entity swaps items; Hands is the main/off-hand swap.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingSwapItemsEvent extends LivingEvent {
    protected LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    /** Main hand and off hand trade items; cancel to keep them where they are. */
    public static class Hands extends LivingSwapItemsEvent implements ICancellableEvent {
        private ItemStack toMainHand;
        private ItemStack toOffHand;

        public Hands(LivingEntity entity, ItemStack toMainHand, ItemStack toOffHand) {
            super(entity);
            this.toMainHand = toMainHand;
            this.toOffHand = toOffHand;
        }

        public ItemStack getItemSwappedToMainHand() {
            return toMainHand;
        }

        public void setItemSwappedToMainHand(ItemStack stack) {
            this.toMainHand = stack;
        }

        public ItemStack getItemSwappedToOffHand() {
            return toOffHand;
        }

        public void setItemSwappedToOffHand(ItemStack stack) {
            this.toOffHand = stack;
        }
    }
}
