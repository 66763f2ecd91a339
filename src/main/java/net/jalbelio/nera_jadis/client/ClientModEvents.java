/*
 * Registers every client-side piece of the mod with NeoForge at startup: entity and block entity
 * renderers, a custom model geometry loader, key bindings, particle sprite providers, HUD overlay
 * layers, named render types and extra player render layers. Each annotated static method handles
 * one mod-bus registration event and runs when the loader fires it. Per-frame and per-tick hooks
 * are not mod-bus events, so onClientSetup attaches them to the game bus (NeoForge.EVENT_BUS) by
 * hand. The HUD state classes used here are reached in two ways: through the GUI layers registered
 * here, and through the game-bus listeners added in client setup.
 */
package net.jalbelio.nera_jadis.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterNamedRenderTypesEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.jalbelio.nera_jadis.client.model.RotatedElementsModel;
import net.jalbelio.nera_jadis.client.particle.BlueGlowFlameParticle;
import net.jalbelio.nera_jadis.client.particle.ChantingDemonBindingExplosionParticle;
import net.jalbelio.nera_jadis.client.particle.ChantingDemonBindingGatherParticle;
import net.jalbelio.nera_jadis.client.particle.FusionTornadoParticle;
import net.jalbelio.nera_jadis.client.particle.HellfireChargeParticle;
import net.jalbelio.nera_jadis.client.particle.LightTachiParticle;
import net.jalbelio.nera_jadis.client.particle.PurpleGlowParticle;
import net.jalbelio.nera_jadis.client.particle.RedGlowFlameParticle;
import net.jalbelio.nera_jadis.client.particle.RockCannonDustParticle;
import net.jalbelio.nera_jadis.client.particle.TimeDomainChargeParticle;
import net.jalbelio.nera_jadis.client.particle.WaterCannonParticle;
import net.jalbelio.nera_jadis.client.particle.WaterGatherParticle;
import net.jalbelio.nera_jadis.client.renderer.ChantingDemonAccessoryLayer;
import net.jalbelio.nera_jadis.client.renderer.ChantingDemonAttackEffectRenderer;
import net.jalbelio.nera_jadis.client.renderer.ChantingDemonBindingCircleRenderer;
import net.jalbelio.nera_jadis.client.renderer.ChantingDemonBindingSlashRenderer;
import net.jalbelio.nera_jadis.client.renderer.ChantingDemonSlashRenderer;
import net.jalbelio.nera_jadis.client.renderer.FateBondFirstPersonRenderer;
import net.jalbelio.nera_jadis.client.renderer.FateBondFusionLayer;
import net.jalbelio.nera_jadis.client.renderer.FriendBlockRenderer;
import net.jalbelio.nera_jadis.client.renderer.HellfireBallRenderer;
import net.jalbelio.nera_jadis.client.renderer.JudgmentSwordEffectRenderer;
import net.jalbelio.nera_jadis.client.renderer.LifeArbitrationShieldRenderer;
import net.jalbelio.nera_jadis.client.renderer.RockCannonProjectileRenderer;
import net.jalbelio.nera_jadis.client.renderer.SkySpearChargeEffectRenderer;
import net.jalbelio.nera_jadis.client.renderer.SkySpearProjectileRenderer;
import net.jalbelio.nera_jadis.client.renderer.TimeDeprivationRayRenderer;
import net.jalbelio.nera_jadis.client.renderer.TimeDomainMagicCircleRenderer;
import net.jalbelio.nera_jadis.compat.epicfight.EpicFightClientCompat;
import net.jalbelio.nera_jadis.registry.ModBlockEntityTypes;
import net.jalbelio.nera_jadis.registry.ModEntityTypes;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;

/**
 * Subscribes the static methods below to the mod event bus only on the client dist, so these
 * renderer and GUI registrations are never attempted on a dedicated server.
 */
@EventBusSubscriber(modid = "nera_jadis", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Holds only static event handlers and is never instantiated.
     */
    private ClientModEvents() {

    }

    /**
     * Binds each mod entity type to the factory that builds its renderer when renderers are
     * (re)created. The .get() calls resolve deferred registry entries, which are filled in before
     * this event fires.
     */
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntityTypes.JUDGMENT_SWORD_EFFECT.get(), JudgmentSwordEffectRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.CHANTING_DEMON_SLASH.get(), ChantingDemonSlashRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.CHANTING_DEMON_ATTACK_EFFECT.get(), ChantingDemonAttackEffectRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.CHANTING_DEMON_BINDING_CIRCLE.get(), ChantingDemonBindingCircleRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.CHANTING_DEMON_BINDING_SLASH.get(), ChantingDemonBindingSlashRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.LIFE_ARBITRATION_SHIELD.get(), LifeArbitrationShieldRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.SKY_SPEAR_CHARGE_EFFECT.get(), SkySpearChargeEffectRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.SKY_SPEAR_PROJECTILE.get(), SkySpearProjectileRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.ROCK_CANNON_PROJECTILE.get(), RockCannonProjectileRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.HELLFIRE_BALL.get(), HellfireBallRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.TIME_DOMAIN_MAGIC_CIRCLE.get(), TimeDomainMagicCircleRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.TIME_DEPRIVATION_RAY.get(), TimeDeprivationRayRenderer::new);
        // Block entities use a separate renderer registry from entities, hence
        // registerBlockEntityRenderer for the FRIEND block entity type.
        event.registerBlockEntityRenderer(ModBlockEntityTypes.FRIEND.get(), FriendBlockRenderer::new);
    }

    /**
     * Model JSON files opt into RotatedElementsModel by naming nera_jadis:rotated_elements in
     * their loader field. The id string must match the JSON exactly, or those models fall back to
     * failing or missing geometry.
     */
    @SubscribeEvent
    public static void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        event.register(ResourceLocation.fromNamespaceAndPath("nera_jadis", "rotated_elements"), RotatedElementsModel.Loader.INSTANCE);
    }

    /**
     * Bindings registered here show up in the controls screen and are saved with the game options.
     * Any new binding in JudgmentKeyMappings must be added here as well, or it is never bound.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(JudgmentKeyMappings.ALL_CREATION_PUNISHMENT);
        event.register(JudgmentKeyMappings.SANCTION_IMPACT);
        event.register(JudgmentKeyMappings.LIFE_ARBITRATION);
        event.register(JudgmentKeyMappings.END_DIMENSION_JUDGMENT);
    }

    /**
     * registerSpriteSet pairs each particle type with a provider factory that receives the sprites
     * listed in that type's particle JSON.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticleTypes.RED_GLOW_FLAME.get(), RedGlowFlameParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.BLUE_GLOW_FLAME.get(), BlueGlowFlameParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.PURPLE_GLOW.get(), PurpleGlowParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.WATER_GATHER.get(), WaterGatherParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.WATER_CANNON.get(), WaterCannonParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.ROCK_CANNON_DUST.get(), RockCannonDustParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.HELLFIRE_CHARGE.get(), HellfireChargeParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.LIGHT_TACHI.get(), LightTachiParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.CHANTING_DEMON_BINDING_GATHER.get(), ChantingDemonBindingGatherParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.CHANTING_DEMON_BINDING_EXPLOSION.get(), ChantingDemonBindingExplosionParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.FUSION_TORNADO.get(), FusionTornadoParticle.Provider::new);
        // The three time-domain charge types share TimeDomainChargeParticle.Provider. Each type
        // still gets its own sprite set from its own particle definition, so the three can share
        // behaviour yet look different.
        event.registerSpriteSet(ModParticleTypes.TIME_DOMAIN_CHARGE_END_ROD.get(), TimeDomainChargeParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.TIME_DOMAIN_CHARGE_ENCHANT.get(), TimeDomainChargeParticle.Provider::new);
        event.registerSpriteSet(ModParticleTypes.TIME_DOMAIN_CHARGE_PORTAL.get(), TimeDomainChargeParticle.Provider::new);
    }

    /**
     * Each overlay is drawn above all vanilla HUD layers. The partialTick argument is dropped
     * because the state classes are called with only the graphics context.
     */
    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("nera_jadis", "skill_hud"),
                (graphics, partialTick) -> SkillHudClientState.render(graphics));
        // This GUI-layer path skips drawing while any screen is open.
        // DemonicFormHudClientState.renderAfterScreen, added in client setup, covers the chat
        // screen.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("nera_jadis", "demonic_form_hud"),
                (graphics, partialTick) -> DemonicFormHudClientState.render(graphics));
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("nera_jadis", "fusion_hud"),
                (graphics, partialTick) -> FusionHudClientState.render(graphics));
    }

    /**
     * Named render types can be referenced by name from item and block model JSON. Each pairs a
     * cutout chunk layer with an emissive eyes entity layer bound to one fixed texture.
     */
    @SubscribeEvent
    public static void registerNamedRenderTypes(RegisterNamedRenderTypesEvent event) {
        registerBondGlow(event, "red_bond_glow", "red_bond_shiny");
        registerBondGlow(event, "blue_bond_glow", "blue_bond_shiny");
    }

    /**
     * Builds both ids in the nera_jadis namespace. For example, ("red_bond_glow",
     * "red_bond_shiny") yields the render type nera_jadis:red_bond_glow and the texture
     * nera_jadis:textures/item/red_bond_shiny.png.
     */
    private static void registerBondGlow(RegisterNamedRenderTypesEvent event, String renderTypeName, String textureName) {
        ResourceLocation renderType = ResourceLocation.fromNamespaceAndPath("nera_jadis", renderTypeName);
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/" + textureName + ".png");
        // RenderType.eyes draws the texture full-bright, so the glow ignores world lighting. The
        // texture is fixed at registration and is not taken from the model.
        event.register(renderType, RenderType.cutout(), RenderType.eyes(texture));
    }

    /**
     * Player renderers are kept per skin model, such as wide and slim arms, rather than per entity
     * type. Layers must therefore be added to each one, or players using the other model would not
     * show them.
     */
    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // getSkin can yield null for a skin model that has no renderer, so the loop skips it
            // instead of adding layers to nothing.
            if (renderer != null) {
                renderer.addLayer(new FateBondFusionLayer(renderer));
                renderer.addLayer(new ChantingDemonAccessoryLayer(renderer));
            }
        }
        for (EntityType<?> entityType : event.getEntityTypes()) {
            EntityRenderer<?> renderer = event.getRenderer(entityType);
            if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                addTimeDeprivationLayer(livingRenderer);
            }
        }
    }

    private static void addTimeDeprivationLayer(LivingEntityRenderer<?, ?> renderer) {
        // No layer is added to living entity renderers at present.
    }

    /**
     * Client setup events run in parallel across mods, so the work is handed to enqueueWork, which
     * runs it on the main thread after the parallel phase.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // The compat registration runs only when ModList reports the mod with id epicfight as
            // loaded, so its client hooks are never installed otherwise.
            if (ModList.get().isLoaded("epicfight")) {
                EpicFightClientCompat.register();
            }
            // addListener works out which event each method reference handles from its single
            // parameter type. These run on the game bus for ticks, input, camera, rendering and
            // screens, which the mod-bus subscription above never receives. Each is added once,
            // since client setup fires once.
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onClientTick);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onInteractionKeyMappingTriggered);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onPlayerCastAnimation);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onJudgmentSkillsCanceled);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onComputeCameraAngles);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onComputeFov);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onSkySpearChargeState);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onFateBondFusionState);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onFateBondFusionVisibility);
            NeoForge.EVENT_BUS.addListener(FusionSkinPaletteClientState::onFusionState);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onChantingDemonUltimateState);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onChantingDemonBerserkTarget);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onChantingDemonBindingState);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onTimeDeprivationRayHit);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onRenderPlayerPre);
            NeoForge.EVENT_BUS.addListener(ClientGameEvents::onRenderPlayerPost);
            NeoForge.EVENT_BUS.addListener(ChantingDemonUltimateClientState::renderCountdown);
            NeoForge.EVENT_BUS.addListener(SkillHudClientState::onStateEvent);
            NeoForge.EVENT_BUS.addListener(SkillHudClientState::renderAfterScreen);
            // Because the demonic-form GUI layer draws nothing while a screen is open, this
            // listener redraws it on ScreenEvent.Render.Post, but only when that screen is the
            // chat screen.
            NeoForge.EVENT_BUS.addListener(DemonicFormHudClientState::renderAfterScreen);
            NeoForge.EVENT_BUS.addListener(FusionHudClientState::renderAfterScreen);
            NeoForge.EVENT_BUS.addListener(FusionHudClientState::renderCountdown);
            NeoForge.EVENT_BUS.addListener(ChantingDemonUltimateClientState::onScreenOpening);
            NeoForge.EVENT_BUS.addListener(FateBondClientState::onNameFormat);
            NeoForge.EVENT_BUS.addListener(FateBondFirstPersonRenderer::onRenderHand);
        });
    }


}
