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
        private final ItemStack toMainHand;
        private final ItemStack toOffHand;

        public Hands(LivingEntity entity, ItemStack toMainHand, ItemStack toOffHand) {
            super(entity);
            this.toMainHand = toMainHand;
            this.toOffHand = toOffHand;
        }

    }
}
