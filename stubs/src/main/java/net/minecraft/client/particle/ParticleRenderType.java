// Stand-in for net.minecraft.client.particle.ParticleRenderType: how a group of particles is drawn (a buffer to write into).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Named("PARTICLE_SHEET_TRANSLUCENT");

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    /** A render type that starts a quad buffer in the particle format. */
    final class Named implements ParticleRenderType {
        private final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
