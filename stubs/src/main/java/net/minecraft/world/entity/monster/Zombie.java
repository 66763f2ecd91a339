// Stand-in for net.minecraft.world.entity.monster.Zombie: a hostile walking mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public Zombie(Level level) {
        this(EntityType.ZOMBIE, level);
    }

    @Override
    protected void registerAttributes(AttributeMap map) {
        super.registerAttributes(map);
        // The game also gives zombies a reinforcement-spawn chance attribute, left out here.
        map.add(Attributes.FOLLOW_RANGE, 35.0D);
        map.add(Attributes.MOVEMENT_SPEED, 0.23D);
        map.add(Attributes.ARMOR, 2.0D);
        map.add(Attributes.ATTACK_DAMAGE, 3.0D);
    }
}
