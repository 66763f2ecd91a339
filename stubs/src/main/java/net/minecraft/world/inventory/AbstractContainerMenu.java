// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu: an open menu with its slots and the stack on the cursor.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    public ItemStack getCarried() {
        return this.carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Sends changed slots to the viewer; nothing to send, the stand-in's client reads the server's state. */
    public void broadcastChanges() {
    }

    /** Sends every slot to the viewer; nothing to send, as for broadcastChanges. */
    public void sendAllDataToRemote() {
    }
}
