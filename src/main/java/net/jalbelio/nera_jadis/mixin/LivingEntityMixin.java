/*
 * Keeps a server player in vanilla fall-flying glide while the sky spear skill asks for it, by
 * starting fall flying again right after each vanilla fall-flying update, which could have just
 * ended it.
 */
package net.jalbelio.nera_jadis.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.jalbelio.nera_jadis.event.SkySpearSkillHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    @Inject(method = "updateFallFlying", at = @At("RETURN"))
    private void neraJadis$keepSkySpearVanillaGliding(CallbackInfo callbackInfo) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // These checks run after vanilla's update, so a grounded, mounted, swimming or levitating
        // player is left as vanilla decided; client-side players never match ServerPlayer.
        if (
            entity instanceof ServerPlayer player
            && SkySpearSkillHandler.shouldKeepVanillaGliding(player)
            && !player.onGround()
            && !player.isPassenger()
            && !player.isInWater()
            && !player.hasEffect(MobEffects.LEVITATION)
        ) {
            player.startFallFlying();
        }
    }
}
