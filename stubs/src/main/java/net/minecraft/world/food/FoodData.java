// Stand-in for net.minecraft.world.food.FoodData: a player's hunger and saturation.
package net.minecraft.world.food;

public class FoodData {
    public static final int MAX_FOOD = 20;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;

    /** Adds nutrition (capped at 20) and saturation (nutrition * modifier * 2, capped at the food level). */
    public void eat(int nutrition, float saturationModifier) {
        this.foodLevel = Math.min(MAX_FOOD, this.foodLevel + nutrition);
        this.saturationLevel = Math.min(this.foodLevel, this.saturationLevel + nutrition * saturationModifier * 2.0F);
    }

    public int getFoodLevel() {
        return this.foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
