// Stand-in for net.minecraft.world.entity.Mob: a living entity with a target and path navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this, level);
    }

    @Override
    protected void registerAttributes(AttributeMap map) {
        super.registerAttributes(map);
        map.add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    @Override
    protected int getExperienceReward() {
        // A fixed 5 for every mob and any equipment, unlike Minecraft, where the reward depends on
        // the mob.
        return 5;
    }
}
