// Stand-in for net.minecraft.world.entity.player.Player: a living entity with a profile, inventory, cooldowns and game mode.
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    /** Bit mask of the shown skin layers (PlayerModelPart masks). */
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);
    /** Main arm id: 0 left, 1 right. */
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MAIN_HAND =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private GameType gameType = GameType.SURVIVAL;
    private int permissionLevel;
    public int totalExperience;
    private int attackStrengthTicker;
    private Component displayName;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.inventoryMenu = new InventoryMenu(this.inventory);
        this.containerMenu = this.inventoryMenu;
        this.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0);
        builder.define(DATA_PLAYER_MAIN_HAND, (byte) HumanoidArm.RIGHT.getId());
    }

    @Override
    protected void registerAttributes(AttributeMap map) {
        super.registerAttributes(map);
        map.add(Attributes.MOVEMENT_SPEED, 0.1D);
        map.add(Attributes.ATTACK_DAMAGE, 1.0D);
        map.add(Attributes.ATTACK_SPEED, 4.0D);
    }

    // ---- profile and name ----

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.getName());
    }

    /** The name as last formatted by PlayerEvent.NameFormat (see refreshDisplayName). */
    @Override
    public Component getDisplayName() {
        if (this.displayName == null) {
            this.refreshDisplayName();
        }
        // Unlike Minecraft, no team formatting or hover and click events are added to the name.
        return this.displayName;
    }

    /** Posts PlayerEvent.NameFormat and keeps the display name its listeners chose. */
    public void refreshDisplayName() {
        PlayerEvent.NameFormat event = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, this.getName()));
        this.displayName = event.getDisplayname();
    }

    /** Shows a message in chat, or above the hotbar when actionBar; a server player logs it for its client. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    // ---- game mode and permissions ----

    public GameType getGameType() {
        return this.gameType;
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    @Override
    public boolean isSpectator() {
        return this.gameType == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return this.gameType == GameType.CREATIVE;
    }

    public int getPermissionLevel() {
        return this.permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return this.permissionLevel >= level;
    }

    @Override
    public boolean isAttackable() {
        return !this.isSpectator();
    }

    // ---- inventory ----

    public Inventory getInventory() {
        return this.inventory;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    /** Hands and armour live in the inventory: main hand is the selected hotbar slot. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            default -> this.inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            default -> this.inventory.armor.set(slot.getIndex(), stack);
        }
        this.inventory.setChanged();
    }

    @Override
    public HumanoidArm getMainArm() {
        return this.entityData.get(DATA_PLAYER_MAIN_HAND) == HumanoidArm.LEFT.getId() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    /** Throws the stack from eye height along the look direction; returns the item entity, added to the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty() || this.level() == null) {
            return null;
        }
        // Unlike Minecraft, the throw has no random spread, and includeThrowerName is ignored, so
        // the player is never set as the item's thrower.
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3D, this.getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = this.getLookAngle();
        item.setDeltaMovement(look.x * 0.3D, look.y * 0.3D + 0.1D, look.z * 0.3D);
        if (!this.level().isClientSide) {
            this.level().addFreshEntity(item);
        }
        return item;
    }

    /** Death drops everything the inventory holds. */
    @Override
    protected void dropAllDeathLoot(List<ItemEntity> drops) {
        // Unlike Minecraft, which honours the keepInventory game rule and destroys items with
        // curse of vanishing, every stack is dropped here.
        for (int slot = 0; slot < this.inventory.getContainerSize(); slot++) {
            ItemStack stack = this.inventory.getItem(slot);
            if (!stack.isEmpty()) {
                drops.add(new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3D, this.getZ(), stack));
                this.inventory.setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    // ---- combat and progress ----

    /** Posts AttackEntityEvent; unless cancelled, hurts the target by the attack damage attribute (held item included). */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        if (!target.isAttackable() || this.level() == null) {
            return;
        }
        this.refreshEquipmentModifiers();
        // Unlike Minecraft, damage is never scaled by attack strength and there are no critical
        // hits, sweeps or knockback.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = this.level().damageSources().playerAttack(this);
        target.hurt(source, damage);
        this.resetAttackStrengthTicker();
    }

    public void resetAttackStrengthTicker() {
        this.attackStrengthTicker = 0;
    }

    public void giveExperiencePoints(int points) {
        // Unlike Minecraft, experience level, progress and score stay unchanged; only the total
        // moves.
        this.totalExperience = Math.max(0, this.totalExperience + points);
    }

    public void startFallFlying() {
        this.setFallFlying(true);
    }

    public void stopFallFlying() {
        this.setFallFlying(false);
    }

    /** Looking through a spyglass; no spyglass use is served by the stand-in. */
    public boolean isScoping() {
        // Unlike Minecraft, which reports true while a spyglass is in use, this is always false.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        this.cooldowns.tick();
        this.attackStrengthTicker++;
        if (this.onGround() && this.isFallFlying()) {
            this.stopFallFlying();
        }
    }
}
