// Stand-in for net.minecraft.world.entity.boss.enderdragon.EnderDragon: the flying end boss.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    /** Ticks the dragon's death lasts before it leaves the level. */
    private static final int DEATH_ANIMATION_TICKS = 200;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void registerAttributes(AttributeMap map) {
        super.registerAttributes(map);
        map.add(Attributes.MAX_HEALTH, 200.0D);
    }

    /** The dragon flies by its own motion and never falls, whatever its no-gravity flag says. */
    @Override
    protected boolean fallsByGravity() {
        return false;
    }

    @Override
    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= DEATH_ANIMATION_TICKS && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    @Override
    protected int getExperienceReward() {
        return 500;
    }
}
