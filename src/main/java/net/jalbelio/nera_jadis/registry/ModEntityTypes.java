/*
 * Declares twelve entity types, all in the MISC category, through one deferred register that
 * register attaches to the mod event bus. sized(width, height) builds a box that spans width/2 on
 * each side along x and z and rises height blocks from the entity's y. clientTrackingRange is
 * given in chunks, and updateInterval(1) makes the server send movement every tick. Nine types are
 * fireImmune, so fire and lava don't harm them; the judgment sword effect and both sky spear types
 * are not. The string passed to build is used only for data-fixer lookup and repeats the registry
 * id, which comes from the register call.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.jalbelio.nera_jadis.entity.ChantingDemonAttackEffectEntity;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingCircleEntity;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingSlashEntity;
import net.jalbelio.nera_jadis.entity.ChantingDemonSlashEntity;
import net.jalbelio.nera_jadis.entity.HellfireBallEntity;
import net.jalbelio.nera_jadis.entity.JudgmentSwordEffectEntity;
import net.jalbelio.nera_jadis.entity.LifeArbitrationShieldEntity;
import net.jalbelio.nera_jadis.entity.RockCannonProjectileEntity;
import net.jalbelio.nera_jadis.entity.SkySpearChargeEffectEntity;
import net.jalbelio.nera_jadis.entity.SkySpearProjectileEntity;
import net.jalbelio.nera_jadis.entity.TimeDeprivationRayEntity;
import net.jalbelio.nera_jadis.entity.TimeDomainMagicCircleEntity;

public final class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "nera_jadis");

    /**
     * A box 0.5 wide and 2.8 tall reaches 0.25 blocks to each side. A range of 10 chunks lets
     * clients within 160 blocks track the entity, capped by the server view distance.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JudgmentSwordEffectEntity>> JUDGMENT_SWORD_EFFECT =
            ENTITY_TYPES.register(
                    "judgment_sword_effect",
                    () -> EntityType.Builder.<JudgmentSwordEffectEntity>of(JudgmentSwordEffectEntity::new, MobCategory.MISC)
                            .sized(0.5F, 2.8F)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("nera_jadis:judgment_sword_effect")
            );

    /**
     * A 2.5 cube: it reaches 1.25 blocks out from its position horizontally and rises 2.5 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LifeArbitrationShieldEntity>> LIFE_ARBITRATION_SHIELD =
            ENTITY_TYPES.register(
                    "life_arbitration_shield",
                    () -> EntityType.Builder.<LifeArbitrationShieldEntity>of(LifeArbitrationShieldEntity::new, MobCategory.MISC)
                            .sized(2.5F, 2.5F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("nera_jadis:life_arbitration_shield")
            );

    /**
     * This is the tallest box here, 13.5 high and 5 wide, so it reaches 2.5 blocks to each side. A
     * range of 16 chunks gives 256 blocks before the view-distance cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkySpearChargeEffectEntity>> SKY_SPEAR_CHARGE_EFFECT =
            ENTITY_TYPES.register(
                    "sky_spear_charge_effect",
                    () -> EntityType.Builder.<SkySpearChargeEffectEntity>of(SkySpearChargeEffectEntity::new, MobCategory.MISC)
                            .sized(5.0F, 13.5F)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("nera_jadis:sky_spear_charge_effect")
            );

    /**
     * A small 0.45 cube. Sending its position every tick keeps the client copy of a moving
     * projectile in step with the server.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkySpearProjectileEntity>> SKY_SPEAR_PROJECTILE =
            ENTITY_TYPES.register(
                    "sky_spear_projectile",
                    () -> EntityType.Builder.<SkySpearProjectileEntity>of(SkySpearProjectileEntity::new, MobCategory.MISC)
                            .sized(0.45F, 0.45F)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("nera_jadis:sky_spear_projectile")
            );

    /**
     * 32 chunks is the largest range used here, 512 blocks, though the server view distance still
     * caps it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RockCannonProjectileEntity>> ROCK_CANNON_PROJECTILE =
            ENTITY_TYPES.register(
                    "rock_cannon_projectile",
                    () -> EntityType.Builder.<RockCannonProjectileEntity>of(RockCannonProjectileEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .fireImmune()
                            .clientTrackingRange(32)
                            .updateInterval(1)
                            .build("nera_jadis:rock_cannon_projectile")
            );

    /**
     * A 1.5 cube that fire and lava cannot damage, tracked to 32 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HellfireBallEntity>> HELLFIRE_BALL =
            ENTITY_TYPES.register(
                    "hellfire_ball",
                    () -> EntityType.Builder.<HellfireBallEntity>of(HellfireBallEntity::new, MobCategory.MISC)
                            .sized(1.5F, 1.5F)
                            .fireImmune()
                            .clientTrackingRange(32)
                            .updateInterval(1)
                            .build("nera_jadis:hellfire_ball")
            );

    /**
     * Wider than it is tall: 4.1 across both x and z but only 2.2 high, because sized gives a
     * single width for both horizontal axes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChantingDemonSlashEntity>> CHANTING_DEMON_SLASH =
            ENTITY_TYPES.register(
                    "chanting_demon_slash",
                    () -> EntityType.Builder.<ChantingDemonSlashEntity>of(ChantingDemonSlashEntity::new, MobCategory.MISC)
                            .sized(4.1F, 2.2F)
                            .fireImmune()
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("nera_jadis:chanting_demon_slash")
            );

    /**
     * A 2.8 cube that reaches 1.4 blocks to each side of its position.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChantingDemonAttackEffectEntity>> CHANTING_DEMON_ATTACK_EFFECT =
            ENTITY_TYPES.register(
                    "chanting_demon_attack_effect",
                    () -> EntityType.Builder.<ChantingDemonAttackEffectEntity>of(ChantingDemonAttackEffectEntity::new, MobCategory.MISC)
                            .sized(2.8F, 2.8F)
                            .fireImmune()
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("nera_jadis:chanting_demon_attack_effect")
            );

    /**
     * Almost flat: 3.2 wide but only 0.08 high, so the box is a thin 3.2 by 3.2 slab starting at
     * the entity's y.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChantingDemonBindingCircleEntity>> CHANTING_DEMON_BINDING_CIRCLE =
            ENTITY_TYPES.register(
                    "chanting_demon_binding_circle",
                    () -> EntityType.Builder.<ChantingDemonBindingCircleEntity>of(ChantingDemonBindingCircleEntity::new, MobCategory.MISC)
                            .sized(3.2F, 0.08F)
                            .fireImmune()
                            .clientTrackingRange(32)
                            .updateInterval(1)
                            .build("nera_jadis:chanting_demon_binding_circle")
            );

    /**
     * 1.5 wide and 1.7 tall, tracked to 32 chunks like the binding circle.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChantingDemonBindingSlashEntity>> CHANTING_DEMON_BINDING_SLASH =
            ENTITY_TYPES.register(
                    "chanting_demon_binding_slash",
                    () -> EntityType.Builder.<ChantingDemonBindingSlashEntity>of(ChantingDemonBindingSlashEntity::new, MobCategory.MISC)
                            .sized(1.5F, 1.7F)
                            .fireImmune()
                            .clientTrackingRange(32)
                            .updateInterval(1)
                            .build("nera_jadis:chanting_demon_binding_slash")
            );

    /**
     * The widest box here, 20 by 0.1 by 20. It reaches 10 blocks out on every horizontal side, so
     * its footprint is 400 square blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TimeDomainMagicCircleEntity>> TIME_DOMAIN_MAGIC_CIRCLE =
            ENTITY_TYPES.register(
                    "time_domain_magic_circle",
                    () -> EntityType.Builder.<TimeDomainMagicCircleEntity>of(TimeDomainMagicCircleEntity::new, MobCategory.MISC)
                            .sized(20.0F, 0.1F)
                            .fireImmune()
                            .clientTrackingRange(32)
                            .updateInterval(1)
                            .build("nera_jadis:time_domain_magic_circle")
            );

    /**
     * A 16-block cube that reaches 8 blocks out horizontally and 16 up from its position.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TimeDeprivationRayEntity>> TIME_DEPRIVATION_RAY =
            ENTITY_TYPES.register(
                    "time_deprivation_ray",
                    () -> EntityType.Builder.<TimeDeprivationRayEntity>of(TimeDeprivationRayEntity::new, MobCategory.MISC)
                            .sized(16.0F, 16.0F)
                            .fireImmune()
                            .clientTrackingRange(32)
                            .updateInterval(1)
                            .build("nera_jadis:time_deprivation_ray")
            );

    private ModEntityTypes() {
    }

    /**
     * This must be given the mod event bus before the registries fill. Until the registry event
     * runs, get() on any holder here fails, and none of these entities can be created.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
