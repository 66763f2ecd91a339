/*
 * Generates a getter and a setter for each of a particle's private red, green and blue colour
 * fields, so other code can read or tint an existing particle.
 */
package net.jalbelio.nera_jadis.mixin.client;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface ParticleAccessor {
    @Accessor("rCol")
    float neraJadis$getRed();

    @Accessor("gCol")
    float neraJadis$getGreen();

    @Accessor("bCol")
    float neraJadis$getBlue();

    @Accessor("rCol")
    void neraJadis$setRed(float red);

    @Accessor("gCol")
    void neraJadis$setGreen(float green);

    @Accessor("bCol")
    void neraJadis$setBlue(float blue);
}
