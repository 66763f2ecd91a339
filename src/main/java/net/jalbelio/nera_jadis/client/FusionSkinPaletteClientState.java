/*
 * Builds a recoloured skin texture for each fused host on the client. A start event records the
 * host/attached pair, and startBuild reads both skins on the background executor, passes them to
 * SkinPaletteMapper.remap, and then, on the client thread, registers the result as a
 * DynamicTexture that textureForHost returns. If a level or either player entity is missing, the
 * pair waits in WAITING_FOR_ENTITIES and tick() retries it. A per-host generation counter plus the
 * current pair map reject results from builds that were overtaken or cancelled, and
 * BUILD_IN_FLIGHT blocks a second build for a host while one runs. The background stages touch
 * none of the maps; all bookkeeping on completion runs inside minecraft.execute.
 */
package net.jalbelio.nera_jadis.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.jalbelio.nera_jadis.event.FateBondSkinPaletteEvent;
import net.jalbelio.nera_jadis.mixin.client.HttpTextureAccessor;
import net.jalbelio.nera_jadis.mixin.client.TextureManagerAccessor;

import org.slf4j.Logger;

public final class FusionSkinPaletteClientState {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The current pair per host; build results for any other attached id are discarded.
     */
    private static final Map<Integer, Integer> HOST_TO_ATTACHED = new HashMap<>();
    private static final Map<Integer, ResourceLocation> HOST_TEXTURES = new HashMap<>();
    /**
     * Incremented for each build started; the value goes into the texture name and the
     * stale-result checks.
     */
    private static final Map<Integer, Long> BUILD_GENERATIONS = new HashMap<>();
    /**
     * Pairs whose build could not start yet, retried by tick and textureForHost.
     */
    private static final Map<Integer, Integer> WAITING_FOR_ENTITIES = new HashMap<>();
    /**
     * Hosts with a running build; add returning false detects a duplicate.
     */
    private static final Set<Integer> BUILD_IN_FLIGHT = new HashSet<>();

    private FusionSkinPaletteClientState() {
    }

    public static void onFusionState(FateBondSkinPaletteEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // On stop, partner links are broken and every texture tied to either id is released.
        if (!event.active()) {
            FateBondClientState.setFusionParticipants(event.hostId(), event.attachedId(), false);
            clearParticipant(minecraft, event.hostId(), event.attachedId());
            return;
        }
        FateBondClientState.setFusionParticipants(event.hostId(), event.attachedId(), true);

        // The pair is recorded before building so isCurrent accepts this build's result.
        HOST_TO_ATTACHED.put(event.hostId(), event.attachedId());
        if (!startBuild(minecraft, event.hostId(), event.attachedId())) {
            WAITING_FOR_ENTITIES.put(event.hostId(), event.attachedId());
        }
    }

    public static void tick() {
        if (WAITING_FOR_ENTITIES.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        var iterator = WAITING_FOR_ENTITIES.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // An entry is removed once startBuild reports a build started, in flight or already
            // installed.
            if (startBuild(minecraft, entry.getKey(), entry.getValue())) {
                iterator.remove();
            }
        }
    }

    public static ResourceLocation textureForHost(int hostId) {
        ResourceLocation location = HOST_TEXTURES.get(hostId);
        if (location != null) {
            // The location is reused only while the texture manager still holds it; otherwise the
            // stale entry and generation are dropped and a rebuild is tried.
            AbstractTexture texture = ((TextureManagerAccessor) Minecraft.getInstance().getTextureManager())
                    .neraJadis$getByPath().get(location);
            if (texture != null) {
                return location;
            }
            releaseTexture(Minecraft.getInstance(), hostId);
        }

        Integer attachedId = HOST_TO_ATTACHED.get(hostId);
        if (attachedId != null && !startBuild(Minecraft.getInstance(), hostId, attachedId)) {
            WAITING_FOR_ENTITIES.put(hostId, attachedId);
        }
        // Returns null while a build is pending, so callers must handle a missing texture.
        return HOST_TEXTURES.get(hostId);
    }

    public static void clear() {
        Minecraft minecraft = Minecraft.getInstance();
        // Keys are copied first because releaseTexture removes from HOST_TEXTURES inside the loop.
        for (int hostId : HOST_TEXTURES.keySet().toArray(Integer[]::new)) {
            releaseTexture(minecraft, hostId);
        }
        HOST_TO_ATTACHED.clear();
        WAITING_FOR_ENTITIES.clear();
        // With generations and pairs cleared, results of builds still running fail isCurrent and
        // are closed.
        BUILD_GENERATIONS.clear();
        BUILD_IN_FLIGHT.clear();
    }

    private static boolean startBuild(Minecraft minecraft, int hostId, int attachedId) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return false;
        }
        // Both players must be loaded; false here makes callers queue the pair for retry.
        if (!(level.getEntity(hostId) instanceof AbstractClientPlayer host)
                || !(level.getEntity(attachedId) instanceof AbstractClientPlayer attached)) {
            return false;
        }

        ResourceLocation existing = HOST_TEXTURES.get(hostId);
        if (existing != null) {
            AbstractTexture texture = ((TextureManagerAccessor) minecraft.getTextureManager())
                    .neraJadis$getByPath().get(existing);
            // A live texture already exists, so no build is needed and true tells callers not to
            // wait.
            if (texture != null) {
                return true;
            }
            HOST_TEXTURES.remove(hostId);
        }
        // Another build for this host is running; treated as started.
        if (!BUILD_IN_FLIGHT.add(hostId)) {
            return true;
        }

        // merge gives 1 for a new host and adds 1 otherwise; this value is captured for the
        // staleness check.
        long generation = BUILD_GENERATIONS.merge(hostId, 1L, Long::sum);
        PlayerSkin hostSkin = host.getSkin();
        PlayerSkin attachedSkin = attached.getSkin();
        ResourceManager resourceManager = minecraft.getResourceManager();
        // 后台线程优先从已缓存到磁盘的皮肤文件读取，而不是每次都重新下载。
        File hostCacheFile = cachedSkinFile(minecraft, hostSkin);
        File attachedCacheFile = cachedSkinFile(minecraft, attachedSkin);
        CompletableFuture<NativeImage> hostImage =
                CompletableFuture.supplyAsync(() -> readSkin(hostSkin, hostCacheFile, resourceManager), Util.backgroundExecutor());
        CompletableFuture<NativeImage> attachedImage =
                CompletableFuture.supplyAsync(() -> readSkin(attachedSkin, attachedCacheFile, resourceManager), Util.backgroundExecutor());
        // The combiner runs only if both reads succeed; the host skin is recoloured using the
        // attached skin as palette.
        hostImage.thenCombine(attachedImage, (source, palette) -> {
                    try {
                        return SkinPaletteMapper.remap(source, palette);
                    } finally {
                        // Both inputs are closed after remapping, whether remap returns or throws.
                        if (source != palette) {
                            closeQuietly(source);
                            closeQuietly(palette);
                        }
                    }
                })
                .whenComplete((image, error) -> minecraft.execute(() -> {
                    // Removed first on both paths so a later retry can start a build.
                    BUILD_IN_FLIGHT.remove(hostId);
                    if (error != null || image == null) {
                        LOGGER.debug("Unable to build fusion skin palette for {}", hostId, error);
                        // Requeued only if the pair is unchanged; otherwise the failure is simply
                        // dropped.
                        if (isCurrentPair(hostId, attachedId)) {
                            WAITING_FOR_ENTITIES.put(hostId, attachedId);
                        }
                        closeQuietly(image);
                        // a read that succeeded while the other failed never reached the combiner
                        hostImage.thenAccept(FusionSkinPaletteClientState::closeQuietly);
                        attachedImage.thenAccept(FusionSkinPaletteClientState::closeQuietly);
                        return;
                    }
                    WAITING_FOR_ENTITIES.remove(hostId);
                    // Stale if the generation moved on or the pair changed; e.g. after
                    // releaseTexture removes the generation, a finishing build 2 sees -1 and its
                    // image is closed.
                    if (!isCurrent(hostId, attachedId, generation)) {
                        closeQuietly(image);
                        return;
                    }
                    installTexture(minecraft, hostId, generation, image);
                }));
        return true;
    }

    private static boolean isCurrent(int hostId, int attachedId, long generation) {
        // -1 never matches, since generations start at 1; MIN_VALUE makes a host with no pair fail
        // the check.
        return BUILD_GENERATIONS.getOrDefault(hostId, -1L) == generation
                && HOST_TO_ATTACHED.getOrDefault(hostId, Integer.MIN_VALUE) == attachedId;
    }

    private static boolean isCurrentPair(int hostId, int attachedId) {
        return HOST_TO_ATTACHED.getOrDefault(hostId, Integer.MIN_VALUE) == attachedId;
    }

    private static void installTexture(
        Minecraft minecraft, int hostId, long generation, NativeImage image
    ) {
        // Checked again, as the generation can change between the completion check and this call.
        if (BUILD_GENERATIONS.getOrDefault(hostId, -1L) != generation) {
            closeQuietly(image);
            return;
        }
        // The old texture is released before the new one is registered, so each host keeps a
        // single registered texture.
        ResourceLocation old = HOST_TEXTURES.remove(hostId);
        if (old != null) {
            minecraft.getTextureManager().release(old);
        }

        // Includes the generation, e.g. host 42 build 3 gives nera_jadis:fusion_skin/42_3.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("nera_jadis",
                "fusion_skin/" + hostId + "_" + generation);
        DynamicTexture texture = new DynamicTexture(image);
        minecraft.getTextureManager().register(location, texture);
        HOST_TEXTURES.put(hostId, location);
    }

    private static void releaseTexture(Minecraft minecraft, int hostId) {
        ResourceLocation old = HOST_TEXTURES.remove(hostId);
        if (old != null) {
            minecraft.getTextureManager().release(old);
        }
        // Dropping the generation makes any build still running for this host stale.
        BUILD_GENERATIONS.remove(hostId);
    }

    private static void clearParticipant(Minecraft minecraft, int firstId, int secondId) {
        // Collects every host whose pair contains either id on either side; e.g. pairs {5:9, 7:3}
        // with ids (9, -1) give hosts [5].
        int[] hosts = HOST_TO_ATTACHED.entrySet().stream()
                .filter(entry -> entry.getKey() == firstId || entry.getValue() == firstId
                        || secondId >= 0 && (entry.getKey() == secondId || entry.getValue() == secondId))
                .mapToInt(Map.Entry::getKey)
                .toArray();
        for (int hostId : hosts) {
            HOST_TO_ATTACHED.remove(hostId);
            WAITING_FOR_ENTITIES.remove(hostId);
            BUILD_IN_FLIGHT.remove(hostId);
            releaseTexture(minecraft, hostId);
        }
        // With no recorded pair, entries keyed by firstId are still cleared.
        if (hosts.length == 0) {
            WAITING_FOR_ENTITIES.remove(firstId);
            BUILD_IN_FLIGHT.remove(firstId);
            releaseTexture(minecraft, firstId);
        }
    }

    private static File cachedSkinFile(Minecraft minecraft, PlayerSkin skin) {
        try {
            // The registered-path map is tried first, with getTexture as fallback.
            AbstractTexture texture = ((TextureManagerAccessor) minecraft.getTextureManager())
                    .neraJadis$getByPath().get(skin.texture());
            if (texture == null) {
                texture = minecraft.getTextureManager().getTexture(skin.texture());
            }
            // Only HTTP-backed textures expose a cache file through the accessor; anything else
            // yields null.
            if (!(texture instanceof HttpTextureAccessor httpTexture)) {
                return null;
            }
            File file = httpTexture.neraJadis$getCacheFile();
            // A missing or zero-length file counts as no cache, so readSkin falls back to other
            // sources.
            return file != null && file.isFile() && file.length() > 0L ? file : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static NativeImage readSkin(
        PlayerSkin skin, File cacheFile, ResourceManager resourceManager
    ) {
        // Sources are tried in order: cache file, then skin URL, then the resource manager.
        if (cacheFile != null && cacheFile.isFile()) {
            try (InputStream input = new FileInputStream(cacheFile)) {
                return NativeImage.read(input);
            } catch (IOException | RuntimeException ignored) {
                // 读取缓存文件失败时，退回从原始来源读取。
            }
        }

        String textureUrl = skin.textureUrl();
        if (textureUrl != null && !textureUrl.isBlank()) {
            try {
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(textureUrl).openConnection();
                // The 5-second timeouts bound how long a background thread can wait on a download.
                connection.setConnectTimeout(5_000);
                connection.setReadTimeout(5_000);
                connection.setRequestProperty("User-Agent", "NeraJadis/1.0");
                try (InputStream input = connection.getInputStream()) {
                    return NativeImage.read(input);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // Rethrown unchecked so the future completes exceptionally and the completion
                // handler requeues the pair.
                throw new IllegalStateException("Cannot read skin URL " + textureUrl, e);
            }
        }
        var resource = resourceManager.getResource(skin.texture());
        if (resource.isEmpty()) {
            throw new IllegalStateException("Skin resource is unavailable: " + skin.texture());
        }
        try (InputStream input = resource.get().open()) {
            return NativeImage.read(input);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read skin resource " + skin.texture(), e);
        }
    }

    /**
     * Accepts null because the failure path passes whatever image it has, possibly none.
     */
    private static void closeQuietly(NativeImage image) {
        if (image != null) {
            try {
                image.close();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
