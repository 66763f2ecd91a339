package net.jalbelio.nera_jadis.client.particle;

import net.minecraft.client.particle.SpriteSet;

/**
 * Full-bright blue flame: it moves and fades as {@link RedGlowFlameParticle} does; only its sprites differ.
 */
public final class BlueGlowFlameParticle {
    private BlueGlowFlameParticle() {
    }

    public static final class Provider extends RedGlowFlameParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites);
        }
    }
}
