// Stand-in for net.minecraft.world.entity.LivingEntity: an entity with health, attributes, effects and equipment.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    /** Fall flying is synched data, so the client copies see it (the camera's dive effects read it there). */
    private static final EntityDataAccessor<Boolean> DATA_FALL_FLYING_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BOOLEAN);
    private static final ResourceLocation ARMOR_FROM_EQUIPMENT =
            ResourceLocation.fromNamespaceAndPath("minecraft", "armor.equipment");
    /** Ticks a dead entity stays in the level before it is removed. */
    private static final int DEATH_TICKS = 20;
    private static final int SWING_DURATION = 6;

    private final AttributeMap attributes = new AttributeMap();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** Attribute modifiers currently put on by the equipment (attribute, modifier id). */
    private final List<Map.Entry<Holder<Attribute>, ResourceLocation>> equipmentModifiers = new ArrayList<>();
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private boolean dead;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYRot;
    private float lerpXRot;
    private int lerpHeadSteps;
    private float lerpYHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.registerAttributes(this.attributes);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.equipment.put(slot, ItemStack.EMPTY);
        }
        this.setHealth(this.getMaxHealth());
    }

    /** Gives this entity its attributes; subclasses add theirs after calling super. */
    protected void registerAttributes(AttributeMap map) {
        map.add(Attributes.MAX_HEALTH, 20.0D);
        map.add(Attributes.ARMOR, 0.0D);
        map.add(Attributes.MOVEMENT_SPEED, 0.7D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
        builder.define(DATA_FALL_FLYING_ID, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            this.setHealth(tag.getFloat("Health"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", this.getHealth());
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return this.attributes;
    }

    /** This entity's instance of the attribute, or null when it does not have it. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    /** Armour points: the armour attribute, which carries the defence of worn ArmorItems as a modifier. */
    public int getArmorValue() {
        return (int) Math.floor(this.getAttributeValue(Attributes.ARMOR));
    }

    /**
     * Puts what the equipment gives on the attributes: each stack's attribute modifiers whose slot group holds the
     * slot it is in, and the defence of worn ArmorItems on armour. The previous equipment's modifiers come off first.
     */
    protected void refreshEquipmentModifiers() {
        for (Map.Entry<Holder<Attribute>, ResourceLocation> applied : this.equipmentModifiers) {
            AttributeInstance instance = this.getAttribute(applied.getKey());
            if (instance != null) {
                instance.removeModifier(applied.getValue());
            }
        }
        this.equipmentModifiers.clear();
        int defense = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            List<ItemAttributeModifiers.Entry> modifiers = stack.getAttributeModifiers().modifiers();
            for (ItemAttributeModifiers.Entry entry : modifiers) {
                if (slotGroupHolds(entry.slot(), slot)) {
                    this.applyEquipmentModifier(entry.attribute(), entry.modifier());
                }
            }
            // a stack's own modifiers are its armour; the material's defence stands only where it has none
            if (slot.isArmor() && modifiers.isEmpty() && stack.getItem() instanceof ArmorItem armorItem) {
                defense += armorItem.getDefense();
            }
        }
        if (defense != 0) {
            this.applyEquipmentModifier(Attributes.ARMOR,
                    new AttributeModifier(ARMOR_FROM_EQUIPMENT, defense, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private void applyEquipmentModifier(Holder<Attribute> attribute, AttributeModifier modifier) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance == null || instance.getModifier(modifier.id()) != null) {
            return;
        }
        instance.addTransientModifier(modifier);
        this.equipmentModifiers.add(Map.entry(attribute, modifier.id()));
    }

    private static boolean slotGroupHolds(EquipmentSlotGroup group, EquipmentSlot slot) {
        return switch (group) {
            case ANY -> true;
            case HAND -> !slot.isArmor();
            case ARMOR -> slot.isArmor();
            default -> group == EquipmentSlotGroup.bySlot(slot);
        };
    }

    // ---- health and damage ----

    public float getHealth() {
        return this.entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        this.entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, this.getMaxHealth())));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    /**
     * Posts LivingIncomingDamageEvent (cancellable, amount settable), then takes the amount less armour from health.
     * While invulnerable time is above half, only the part above the last hit lands. Dying posts the death events.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level() == null || this.level().isClientSide || this.isRemoved() || this.isDeadOrDying()) {
            return false;
        }
        if (this.isInvulnerable() || this.isInvulnerableTo(source)) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        float damage = event.getAmount();
        if (damage <= 0.0F) {
            return false;
        }
        float dealt;
        if (this.invulnerableTime > 10) {
            if (damage <= this.lastHurt) {
                return false;
            }
            dealt = damage - this.lastHurt;
            this.lastHurt = damage;
        } else {
            dealt = damage;
            this.lastHurt = damage;
            this.invulnerableTime = 20;
            this.hurtDuration = 10;
            this.hurtTime = 10;
        }
        this.hurtMarked = true;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            this.lastHurtByMob = living;
        }
        if (attacker instanceof Player player) {
            this.lastHurtByPlayer = player;
        }
        // Only armour lowers the damage here, and no knockback follows; the game also applies the
        // Resistance effect, protection enchantments and absorption, and NeoForge posts its damage
        // events before health drops.
        this.setHealth(this.getHealth() - this.applyArmor(dealt));
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        return true;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /** Armour takes away 4% of the damage per point, up to 20 points. */
    protected float applyArmor(float damage) {
        // Unlike the game, neither armour toughness nor the size of the hit changes the points
        // that count: 10 armour always takes 40%, so 10 damage becomes 6.
        float armor = Math.min(20.0F, Math.max(0.0F, this.getArmorValue()));
        return damage * (1.0F - armor / 25.0F);
    }

    /** Posts LivingDeathEvent (a cancelled one keeps the entity alive), then the drops and experience events. */
    public void die(DamageSource source) {
        if (this.dead || this.isRemoved()) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (this.getHealth() <= 0.0F) {
                this.setHealth(1.0F);
            }
            return;
        }
        this.dead = true;
        this.setHealth(0.0F);
        Level level = this.level();
        if (level == null || level.isClientSide) {
            return;
        }
        List<ItemEntity> drops = new ArrayList<>();
        this.dropAllDeathLoot(drops);
        LivingDropsEvent dropsEvent = NeoForge.EVENT_BUS.post(
                new LivingDropsEvent(this, source, drops, this.lastHurtByPlayer != null));
        if (!dropsEvent.isCanceled()) {
            for (ItemEntity drop : dropsEvent.getDrops()) {
                level.addFreshEntity(drop);
            }
        }
        int experience = this.getExperienceReward();
        LivingExperienceDropEvent experienceEvent = NeoForge.EVENT_BUS.post(
                new LivingExperienceDropEvent(this, this.lastHurtByPlayer, experience));
        if (!experienceEvent.isCanceled() && experienceEvent.getDroppedExperience() > 0 && this.lastHurtByPlayer != null) {
            // No experience orbs are served: the experience goes straight to the killing player.
            this.lastHurtByPlayer.giveExperiencePoints(experienceEvent.getDroppedExperience());
        }
    }

    /** Puts what this entity drops on death into the list: its worn and held items. */
    protected void dropAllDeathLoot(List<ItemEntity> drops) {
        // Every equipped stack drops whole, unlike the game, where mobs drop equipment by per-slot
        // chances and loot tables add the rest.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                drops.add(new ItemEntity(this.level(), this.getX(), this.getY(), this.getZ(), stack.copy()));
                this.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    protected int getExperienceReward() {
        return 0;
    }

    @Override
    public void kill() {
        this.setHealth(0.0F);
        this.die(this.level().damageSources().generic());
    }

    /** Posts LivingFallEvent; what it leaves above 3 blocks hurts as fall damage. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) {
            return false;
        }
        // A fixed 3-block allowance, where the game reads the safe fall distance and fall damage
        // multiplier attributes; a 7.5-block fall at multiplier 1 gives ceil(4.5) = 5.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0 || this.level() == null) {
            return false;
        }
        return this.hurt(this.level().damageSources().fall(), damage);
    }

    // ---- effects ----

    /** Adds the effect, or replaces the current one of its kind when the new one is stronger or lasts longer. */
    public boolean addEffect(MobEffectInstance instance) {
        // No MobEffectEvent is posted here, and a replaced weaker but longer effect is simply
        // lost, where the game keeps it hidden to come back when the stronger one ends.
        MobEffectInstance current = this.activeEffects.get(instance.getEffect());
        if (current != null) {
            boolean stronger = instance.getAmplifier() > current.getAmplifier();
            boolean longer = instance.getAmplifier() == current.getAmplifier()
                    && (instance.isInfiniteDuration()
                    || !current.isInfiniteDuration() && instance.getDuration() > current.getDuration());
            if (!stronger && !longer) {
                return false;
            }
        }
        this.activeEffects.put(instance.getEffect(), new MobEffectInstance(instance));
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No removal event is posted, unlike NeoForge's MobEffectEvent.Remove.
        return this.activeEffects.remove(effect) != null;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    /** Counts the effects down and drops finished ones. */
    protected void tickEffects() {
        // Effects do nothing to the entity while counting down, and no expiry event is posted as
        // NeoForge does.
        Iterator<MobEffectInstance> iterator = this.activeEffects.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) {
                iterator.remove();
            }
        }
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public HumanoidArm getMainArm() {
        // Always the right arm; in the game mobs can be left-handed and players choose.
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Always restarts the swing and sends no packet, where the game restarts only past half
        // the swing and broadcasts the animation to trackers.
        this.swinging = true;
        this.swingTime = 0;
        this.swingingArm = hand;
    }

    /**
     * Empty: no item use is tracked, so there is nothing to stop.
     */
    public void stopUsingItem() {
    }

    // ---- rotation and movement ----

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    /** Glides to the given place over the given ticks (0 places it at once). */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        if (steps <= 0) {
            this.setPos(x, y, z);
            this.setYRot(yRot);
            this.setXRot(xRot);
            this.lerpSteps = 0;
            return;
        }
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        this.lerpXRot = xRot;
        this.lerpSteps = steps;
    }

    public void lerpHeadTo(float yHeadRot, int steps) {
        if (steps <= 0) {
            this.yHeadRot = yHeadRot;
            this.lerpHeadSteps = 0;
            return;
        }
        this.lerpYHeadRot = yHeadRot;
        this.lerpHeadSteps = steps;
    }

    private void tickLerp() {
        if (this.lerpSteps > 0) {
            double part = 1.0D / this.lerpSteps;
            this.setPos(this.getX() + (this.lerpX - this.getX()) * part, this.getY() + (this.lerpY - this.getY()) * part,
                    this.getZ() + (this.lerpZ - this.getZ()) * part);
            this.setYRot(this.getYRot() + (float) ((this.lerpYRot - this.getYRot()) * part));
            this.setXRot(this.getXRot() + (float) ((this.lerpXRot - this.getXRot()) * part));
            this.lerpSteps--;
        }
        if (this.lerpHeadSteps > 0) {
            this.yHeadRot += (this.lerpYHeadRot - this.yHeadRot) / this.lerpHeadSteps;
            this.lerpHeadSteps--;
        }
    }

    public boolean isFallFlying() {
        return this.entityData.get(DATA_FALL_FLYING_ID);
    }

    protected void setFallFlying(boolean fallFlying) {
        this.entityData.set(DATA_FALL_FLYING_ID, fallFlying);
        this.setPose(fallFlying ? Pose.FALL_FLYING : Pose.STANDING);
    }

    /** Whether nothing solid is between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level()) {
            return false;
        }
        Vec3 from = this.getEyePosition();
        Vec3 to = other.getEyePosition();
        // No distance limit here, where the game returns false when the eyes are over 128 blocks
        // apart.
        HitResult hit = this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS;
    }

    // ---- tick ----

    @Override
    public void baseTick() {
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        super.baseTick();
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.isDeadOrDying()) {
            this.tickDeath();
        }
    }

    /** Dead entities leave the level after a moment; players stay until respawned. */
    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= DEATH_TICKS && !this.isRemoved() && !(this instanceof Player)) {
            this.remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void tick() {
        double oldX = this.getX();
        double oldZ = this.getZ();
        this.tickLerp();
        super.tick();
        if (this.level() != null && !this.level().isClientSide) {
            this.tickEffects();
            this.refreshEquipmentModifiers();
        }
        if (this.swinging) {
            this.swingTime++;
            if (this.swingTime >= SWING_DURATION) {
                this.swingTime = 0;
                this.swinging = false;
            }
        }
        double dx = this.getX() - oldX;
        double dz = this.getZ() - oldZ;
        this.walkAnimation.update((float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D), 0.4F);
    }
}
