// Stand-in for net.minecraft.world.damagesource.DamageSources: makes the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");
    private final DamageSource lightningBolt = new DamageSource("lightningBolt");
    private final DamageSource fall = new DamageSource("fall");
    private final DamageSource onFire = new DamageSource("onFire");

    public DamageSource generic() {
        return this.generic;
    }

    public DamageSource lightningBolt() {
        return this.lightningBolt;
    }

    public DamageSource fall() {
        return this.fall;
    }

    public DamageSource onFire() {
        return this.onFire;
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }

    /** An explosion made by source (e.g. TNT), caused by attacker; either may be null. */
    public DamageSource explosion(Entity source, Entity attacker) {
        // The player-explosion kind depends on attacker alone here, while the real method also
        // requires source to be non-null.
        return new DamageSource(attacker != null ? "explosion.player" : "explosion", source, attacker);
    }
}
