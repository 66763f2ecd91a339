// Stand-in for net.minecraft.world.inventory.Slot: a menu slot showing one slot of a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's Slot, this stub keeps no screen position and has no placement checks.
 */
public class Slot {
    public final Container container;
    public int index;
    private final int slot;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }
}
