// Stand-in for net.minecraft.world.entity.player.Inventory: a player's 36 main slots (0-8 the hotbar), 4 armour and off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int HOTBAR_SIZE = 9;

    public final List<ItemStack> items = emptyList(INVENTORY_SIZE);
    /** Armour by slot index: 0 feet, 1 legs, 2 chest, 3 head. */
    public final List<ItemStack> armor = emptyList(4);
    public final List<ItemStack> offhand = emptyList(1);
    public int selected;
    public final Player player;
    private int changeCount;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public ItemStack getSelected() {
        return this.selected >= 0 && this.selected < HOTBAR_SIZE ? this.items.get(this.selected) : ItemStack.EMPTY;
    }

    /** Main slots, then armour, then off hand, one index space. */
    @Override
    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < this.items.size()) {
            return this.items;
        }
        if (slot < this.items.size() + this.armor.size()) {
            return this.armor;
        }
        return this.offhand;
    }

    private int indexIn(int slot) {
        if (slot < this.items.size()) {
            return slot;
        }
        if (slot < this.items.size() + this.armor.size()) {
            return slot - this.items.size();
        }
        return slot - this.items.size() - this.armor.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= this.getContainerSize()) {
            return ItemStack.EMPTY;
        }
        return this.listFor(slot).get(this.indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < this.getContainerSize()) {
            this.listFor(slot).set(this.indexIn(slot), stack);
            this.setChanged();
        }
    }

    /** Takes up to count items out of the slot and returns them. */
    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = this.getItem(slot);
        if (stack.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) {
            this.setItem(slot, ItemStack.EMPTY);
        }
        this.setChanged();
        return taken;
    }

    /**
     * Puts the stack into the main slots: first onto stacks of the same item and components, then into empty slots.
     * Shrinks the given stack by what was stored; returns whether all of it fitted.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int slot = 0; slot < this.items.size() && !stack.isEmpty(); slot++) {
            ItemStack present = this.items.get(slot);
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)
                    && present.getCount() < present.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < this.items.size() && !stack.isEmpty(); slot++) {
            if (this.items.get(slot).isEmpty()) {
                this.items.set(slot, stack.copy());
                stack.setCount(0);
            }
        }
        this.setChanged();
        return stack.isEmpty();
    }

    /** Stores the stack, dropping whatever does not fit at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!this.add(stack) && !stack.isEmpty()) {
            this.player.drop(stack, false);
        }
    }

    @Override
    public void setChanged() {
        this.changeCount++;
    }
}
