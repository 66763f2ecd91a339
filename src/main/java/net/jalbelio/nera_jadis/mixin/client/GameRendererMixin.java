package net.jalbelio.nera_jadis.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.jalbelio.nera_jadis.client.TimeDomainClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    // Once a frame, before the post effect runs: the time domain's fade follows real time, not ticks.
    @Inject(method = "render(Lnet/minecraft/client/DeltaTracker;Z)V", at = @At("HEAD"))
    private void neraJadis$applyTimeDomainEffect(DeltaTracker deltaTracker, boolean renderLevel,
                                                 CallbackInfo callbackInfo) {
        TimeDomainClientState.applyVisualEffect();
    }
}
