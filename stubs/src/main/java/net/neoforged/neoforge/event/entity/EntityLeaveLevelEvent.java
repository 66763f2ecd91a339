// Stand-in for net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent: posted when an entity is taken out of a level.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityLeaveLevelEvent extends EntityEvent {
    /**
     * Unlike NeoForge's event, this one takes no level and has no getLevel().
     */
    public EntityLeaveLevelEvent(Entity entity) {
        super(entity);
    }
}
