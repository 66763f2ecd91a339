// Stand-in for net.minecraft.world.item.TooltipFlag: whether advanced tooltips are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();
}
