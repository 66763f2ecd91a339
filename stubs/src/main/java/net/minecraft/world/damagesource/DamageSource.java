// Stand-in for net.minecraft.world.damagesource.DamageSource: what hurt an entity, and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(String msgId) {
        this(msgId, null, null);
    }

    /** The entity responsible (the shooter for a projectile). */
    public Entity getEntity() {
        return this.causingEntity;
    }

    /** The entity that touched the victim (the projectile itself, or the attacker in melee). */
    public Entity getDirectEntity() {
        return this.directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.msgId + ")";
    }
}
