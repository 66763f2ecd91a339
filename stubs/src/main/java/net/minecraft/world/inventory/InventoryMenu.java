// Stand-in for net.minecraft.world.inventory.InventoryMenu: the menu of a player's own inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own menu; its slots are not listed, the inventory is read directly. */
public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return this.inventory;
    }
}
