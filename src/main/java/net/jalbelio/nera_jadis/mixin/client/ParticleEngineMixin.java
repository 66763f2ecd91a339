package net.jalbelio.nera_jadis.mixin.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.jalbelio.nera_jadis.client.TimeDeprivationRayClientState;
import net.jalbelio.nera_jadis.client.TimeDomainClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {
    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V", at = @At("TAIL"))
    private void neraJadis$trackTimeDeprivationParticle(Particle particle, CallbackInfo callbackInfo) {
        TimeDeprivationRayClientState.onParticleAdded(particle);
    }

    // Particles inside a time domain stand still; near a time-ray target they only tick on its time steps.
    @Inject(method = "tickParticle(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true)
    private void neraJadis$skipParticleTick(Particle particle, CallbackInfo callbackInfo) {
        if (TimeDomainClientState.isFrozen(particle)
            || TimeDeprivationRayClientState.shouldSkipParticleTick(particle)) {
            callbackInfo.cancel();
        }
    }

    // Every render overload: NeoForge's filtered one is the one that draws the particles.
    @Redirect(
        method = "render*",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/particle/Particle;"
                + "render(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;F)V"
        )
    )
    private void neraJadis$renderTimeAffectedParticle(Particle particle, VertexConsumer buffer, Camera camera,
                                                      float partialTick) {
        // A frozen particle is drawn where its last tick left it, not swinging back between its last two ticks.
        float particlePartialTick = TimeDomainClientState.isFrozen(particle)
            ? 1.0F
            : TimeDeprivationRayClientState.scaleParticlePartialTick(particle, partialTick);
        float[] previousColor = TimeDeprivationRayClientState.beginParticleRender(particle);
        try {
            particle.render(buffer, camera, particlePartialTick);
        } finally {
            TimeDeprivationRayClientState.endParticleRender(particle, previousColor);
        }
    }
}
