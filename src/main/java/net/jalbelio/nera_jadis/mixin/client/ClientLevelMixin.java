/*
 * Hooks each client-side entity tick so that time effects can watch and freeze entities. Before
 * the tick, the time deprivation ray state observes the entity and captures its position. Then any
 * entity the time domain marks as frozen has its tick cancelled. After a tick that did run, the
 * ray state records it.
 */
package net.jalbelio.nera_jadis.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.jalbelio.nera_jadis.client.TimeDeprivationRayClientState;
import net.jalbelio.nera_jadis.client.TimeDomainClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void neraJadis$freezeTimeDomainEntity(Entity entity, CallbackInfo callbackInfo) {
        // Observation and position capture happen before the freeze check, so the ray state still
        // sees frozen entities.
        TimeDeprivationRayClientState.observeEntity(entity);
        TimeDeprivationRayClientState.captureEntityPosition(entity);
        if (!TimeDomainClientState.isEntityFrozen(entity)) return;
        // Frozen entities skip their tick, but the hurt flash still fades out.
        if (entity instanceof LivingEntity livingEntity && livingEntity.hurtTime > 0) {
            livingEntity.hurtTime--;
        }
        // Cancelling at HEAD returns before the TAIL hook is reached, so recordEntityTick is not
        // called for frozen entities.
        callbackInfo.cancel();
    }

    @Inject(method = "tickNonPassenger", at = @At("TAIL"))
    private void neraJadis$recordTimeDeprivationEntityTick(Entity entity, CallbackInfo callbackInfo) {
        TimeDeprivationRayClientState.recordEntityTick(entity);
    }
}
