// Stand-in for net.minecraft.client.particle.ParticleEngine: makes particles through the registered providers and ticks them.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> added = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider made from the type's sprite set. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = spriteSets.computeIfAbsent(type, ignored -> new MutableSpriteSet());
        loadSprites(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    /**
     * Fills the set from assets/&lt;namespace&gt;/particles/&lt;path&gt;.json of the registered type: one (blank) sprite per
     * entry of its "textures" list. Left empty while the type has no id yet or the file is missing.
     */
    private static void loadSprites(ParticleType<?> type, MutableSpriteSet sprites) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) {
            return;
        }
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) {
            return;
        }
        try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            List<ResourceLocation> textures = new ArrayList<>();
            if (json.has("textures")) {
                for (JsonElement texture : json.getAsJsonArray("textures")) {
                    textures.add(ResourceLocation.parse(texture.getAsString()));
                }
            }
            sprites.rebindTextures(textures);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad particle description " + resource.get().sourcePath(), e);
        }
    }

    public boolean hasProvider(ParticleType<?> type) {
        return providers.containsKey(type);
    }

    /** Makes a particle with the type's provider and adds it; null if the type has no provider or makes none. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd,
                                   double zd) {
        return createParticle(options, Minecraft.getInstance().level, x, y, z, xd, yd, zd);
    }

    /** Makes a particle in the given level with the type's provider and adds it; null if none is made. */
    public Particle createParticle(ParticleOptions options, ClientLevel level, double x, double y, double z, double xd,
                                   double yd, double zd) {
        Particle particle = makeParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, ClientLevel level, double x, double y,
                                                             double z, double xd, double yd, double zd) {
        MutableSpriteSet sprites = spriteSets.get(options.getType());
        if (sprites != null && sprites.getSprites().isEmpty()) {
            loadSprites(options.getType(), sprites);
        }
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        return provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
    }

    public void add(Particle particle) {
        added.add(particle);
    }

    /** Ticks every live particle and drops the removed ones; particles added meanwhile join after the tick. */
    public void tick() {
        particles.addAll(added);
        added.clear();
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            tickParticle(particle);
            if (!particle.isAlive()) {
                iterator.remove();
            }
        }
        particles.addAll(added);
        added.clear();
    }

    private void tickParticle(Particle particle) {
        particle.tick();
    }

    /** Drawing the particles does nothing here. */
    public void render(LightTexture lightTexture, Camera camera, float partialTick) {
    }

    /** The live particles, including those added since the last tick. */
    public List<Particle> getParticles() {
        List<Particle> all = new ArrayList<>(particles);
        all.addAll(added);
        return Collections.unmodifiableList(all);
    }

    public void clearParticles() {
        particles.clear();
        added.clear();
    }

    /** Makes a provider from a sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A sprite set whose sprites are filled in after the provider is made. */
    public static final class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        public void rebind(List<TextureAtlasSprite> sprites) {
            this.sprites = List.copyOf(sprites);
        }

        /** Fills the set with one sprite per texture id. */
        public void rebindTextures(List<ResourceLocation> textures) {
            rebind(textures.stream().map(TextureAtlasSprite::new).toList());
        }

        public List<TextureAtlasSprite> getSprites() {
            return sprites;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            if (sprites.isEmpty()) {
                return null;
            }
            int last = sprites.size() - 1;
            int index = lifetime <= 0 ? 0 : Math.max(0, Math.min(last, age * last / lifetime));
            return sprites.get(index);
        }
    }
}
