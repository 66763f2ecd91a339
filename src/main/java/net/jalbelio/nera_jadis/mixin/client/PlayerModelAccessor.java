/*
 * Exposes PlayerModel's private cloak to PlayerRendererMixin, which casts the model to this
 * interface.
 */
package net.jalbelio.nera_jadis.mixin.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerModel.class)
public interface PlayerModelAccessor {
    @Accessor("cloak")
    ModelPart neraJadis$getCloak();
}
