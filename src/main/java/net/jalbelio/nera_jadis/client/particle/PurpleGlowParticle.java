package net.jalbelio.nera_jadis.client.particle;

import net.minecraft.client.particle.SpriteSet;

/**
 * Full-bright purple spark of the Chanting Demon: it moves and fades as {@link RedGlowFlameParticle} does; only its sprites differ.
 */
public final class PurpleGlowParticle {
    private PurpleGlowParticle() {
    }

    public static final class Provider extends RedGlowFlameParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites);
        }
    }
}
