// Stand-in for net.minecraft.world.entity.ai.attributes.Attributes: the attributes living entities have.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * Only six attributes, held by Holder.direct rather than as registered reference holders as in the
 * game.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH =
            Holder.direct(new RangedAttribute("attribute.name.generic.max_health", 20.0D, 1.0D, 1024.0D));
    public static final Holder<Attribute> ARMOR =
            Holder.direct(new RangedAttribute("attribute.name.generic.armor", 0.0D, 0.0D, 30.0D));
    public static final Holder<Attribute> MOVEMENT_SPEED =
            Holder.direct(new RangedAttribute("attribute.name.generic.movement_speed", 0.7D, 0.0D, 1024.0D));
    public static final Holder<Attribute> FOLLOW_RANGE =
            Holder.direct(new RangedAttribute("attribute.name.generic.follow_range", 32.0D, 0.0D, 2048.0D));
    public static final Holder<Attribute> ATTACK_DAMAGE =
            Holder.direct(new RangedAttribute("attribute.name.generic.attack_damage", 2.0D, 0.0D, 2048.0D));
    public static final Holder<Attribute> ATTACK_SPEED =
            Holder.direct(new RangedAttribute("attribute.name.generic.attack_speed", 4.0D, 0.0D, 1024.0D));

    private Attributes() {
    }
}
