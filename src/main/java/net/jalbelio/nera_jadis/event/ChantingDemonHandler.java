/*
 * Merges the blade and the scabbard into one combined item when a player owns both. It does this
 * in two ways: when one half is tossed, and on each server-side player tick. On toss, one copy of
 * the other half is taken from the inventory and the dropped entity's item is replaced. On each
 * tick, if the scabbard is on the cursor or in an inventory slot, one blade is removed and that
 * stack becomes the combined item. Both paths use removeOne, and nothing is changed unless the
 * other half is found.
 */
package net.jalbelio.nera_jadis.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class ChantingDemonHandler {
    private ChantingDemonHandler() {
    }

    public static void onItemToss(ItemTossEvent event) {
        // While the ultimate is active for a server-side player, tossing either half leaves the
        // items as they are.
        if (event.getPlayer() instanceof ServerPlayer player && ChantingDemonUltimateHandler.isActive(player)) {
            return;
        }

        ItemStack tossed = event.getEntity().getItem();
        Item consume;
        if (tossed.is(ModItems.CHANTING_DEMON_BLADE.get())) {
            consume = ModItems.CHANTING_DEMON_SCABBARD.get();
        } else if (tossed.is(ModItems.CHANTING_DEMON_SCABBARD.get())) {
            consume = ModItems.CHANTING_DEMON_BLADE.get();
        } else {
            return;
        }

        Player player = event.getPlayer();
        // If the other half is missing, the tossed item drops unchanged and nothing is consumed.
        if (!removeOne(player.getInventory(), consume)) {
            return;
        }
        // The whole tossed stack is replaced by a single combined item, whatever its count was.
        event.getEntity().setItem(new ItemStack(ModItems.CHANTING_DEMON.get()));
        player.containerMenu.broadcastChanges();
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Holding the scabbard in the offhand keeps the pair apart, which is the setup canUseSkill
        // in the skill handler requires.
        if (player.level().isClientSide() || player.getOffhandItem().is(ModItems.CHANTING_DEMON_SCABBARD.get())) {
            return;
        }

        // The stack on the cursor is checked before the inventory, so a scabbard being dragged is
        // merged in place.
        ItemStack carried = player.containerMenu.getCarried();
        if (carried.is(ModItems.CHANTING_DEMON_SCABBARD.get())) {
            if (!removeOne(player.getInventory(), ModItems.CHANTING_DEMON_BLADE.get())) {
                return;
            }
            player.containerMenu.setCarried(new ItemStack(ModItems.CHANTING_DEMON.get()));
            player.containerMenu.broadcastChanges();
            return;
        }

        Inventory inventory = player.getInventory();
        // Only the first scabbard slot found is merged on each tick; any others are handled on
        // later ticks.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(ModItems.CHANTING_DEMON_SCABBARD.get())) {
                if (!removeOne(inventory, ModItems.CHANTING_DEMON_BLADE.get())) {
                    return;
                }
                inventory.setItem(slot, new ItemStack(ModItems.CHANTING_DEMON.get()));
                player.containerMenu.broadcastChanges();
                return;
            }
        }
    }

    /**
     * Removes one item from the first matching slot and returns true, or returns false with the
     * inventory untouched when no slot matches.
     */
    private static boolean removeOne(Inventory inventory, Item item) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                inventory.removeItem(slot, 1);
                return true;
            }
        }
        return false;
    }
}
