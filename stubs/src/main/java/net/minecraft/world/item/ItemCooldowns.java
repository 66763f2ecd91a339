// Stand-in for net.minecraft.world.item.ItemCooldowns: per-item use cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    /** Puts the item on cooldown for the given ticks from now. */
    public void addCooldown(Item item, int ticks) {
        this.cooldowns.put(item, new int[] {this.tickCount, this.tickCount + ticks});
    }

    public void removeCooldown(Item item) {
        this.cooldowns.remove(item);
    }

    public boolean isOnCooldown(Item item) {
        return this.getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** Fraction of the cooldown still left (1 just started, 0 over). */
    public float getCooldownPercent(Item item, float partialTick) {
        int[] span = this.cooldowns.get(item);
        if (span == null) {
            return 0.0F;
        }
        float total = span[1] - span[0];
        float left = span[1] - (this.tickCount + partialTick);
        return total <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** Ticks left on the item's cooldown. */
    public int getRemainingTicks(Item item) {
        int[] span = this.cooldowns.get(item);
        return span == null ? 0 : Math.max(0, span[1] - this.tickCount);
    }

    public Map<Item, Integer> getRemainingByItem() {
        Map<Item, Integer> remaining = new HashMap<>();
        for (Item item : this.cooldowns.keySet()) {
            remaining.put(item, this.getRemainingTicks(item));
        }
        return remaining;
    }

    /** Makes these cooldowns the same as the other's (the client copy of a player follows its server player). */
    public void copyFrom(ItemCooldowns other) {
        this.tickCount = other.tickCount;
        this.cooldowns.clear();
        for (Map.Entry<Item, int[]> entry : other.cooldowns.entrySet()) {
            this.cooldowns.put(entry.getKey(), entry.getValue().clone());
        }
    }

    public void tick() {
        this.tickCount++;
        this.cooldowns.values().removeIf(span -> span[1] <= this.tickCount);
    }
}
