// Stand-in for net.minecraft.world.item.component.CustomModelData: a number choosing an alternative item model.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
