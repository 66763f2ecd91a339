// Stand-in for net.minecraft.world.item.crafting.RecipeSerializer: the registry entry type that reads and writes a recipe type.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
