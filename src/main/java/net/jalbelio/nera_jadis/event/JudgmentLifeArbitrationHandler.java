/*
 * Runs a timed protective ability for server players. Activation spawns a shield entity, puts four
 * marked armor pieces on one at a time and records the player's previous armor and effects in a
 * per-player state. While the ability is active, damage from another living entity breaks one
 * shield and is canceled, and each server tick re-enforces the armor and its effects. Once 600
 * ticks have passed, an ending phase breaks shields every 10 ticks and returns armor every 5
 * ticks, head first, and the entry is dropped when both are done. Death, logout, dimension change,
 * server stop, a dead player or a missing shield end it early through restoreArmor and
 * discardShield; all state sits in a static map keyed by player UUID.
 */
package net.jalbelio.nera_jadis.event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.LifeArbitrationShieldEntity;
import net.jalbelio.nera_jadis.item.JudgmentSwordItem;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class JudgmentLifeArbitrationHandler {
	/**
	 * 30 seconds at 20 ticks per second, counted from startedTick; the ending phase begins on the
	 * first tick where game time minus start reaches 600.
	 */
	private static final int DURATION_TICKS = 30 * 20;
	/**
	 * With four slots the whole set is on 15 ticks after activation, at +0, +5, +10 and +15.
	 */
	private static final int ARMOR_REPLACE_INTERVAL_TICKS = 5;
	private static final int ARMOR_REMOVE_INTERVAL_TICKS = 5;
	/**
	 * After a shield breaks, hits within the next 20 ticks are canceled without using up another
	 * shield.
	 */
	private static final int SHIELD_HIT_COOLDOWN_TICKS = 20;
	/**
	 * Spacing of the automatic breaks during the ending phase.
	 */
	private static final int BREAK_INTERVAL_TICKS = 10;
	/**
	 * Horizontal distance of each shield's center from the player, used only by shieldCenter to
	 * place effects.
	 */
	private static final double SHIELD_RADIUS = 1.125D;
	private static final double SHIELD_CENTER_HEIGHT = 0.875D;
	/**
	 * Boolean key written into each temporary piece's custom data; isTemporaryArmor checks only
	 * this key, so any stack carrying it counts as temporary wherever it sits.
	 */
	private static final String TEMPORARY_ARMOR_TAG = "nera_jadis_life_arbitration_armor";
	/**
	 * Equip order: the first equippedArmorCount entries are the slots that now hold temporary
	 * pieces.
	 */
	private static final EquipmentSlot[] ARMOR_SLOTS = {
			EquipmentSlot.FEET,
			EquipmentSlot.LEGS,
			EquipmentSlot.CHEST,
			EquipmentSlot.HEAD
	};
	/**
	 * Reverse of ARMOR_SLOTS, so pieces come off in the opposite order they went on; after k
	 * removals the still-temporary slots are the first 4 − k entries of ARMOR_SLOTS, which
	 * restoreArmor relies on.
	 */
	private static final EquipmentSlot[] ARMOR_REMOVAL_SLOTS = {
			EquipmentSlot.HEAD,
			EquipmentSlot.CHEST,
			EquipmentSlot.LEGS,
			EquipmentSlot.FEET
	};

	/**
	 * One entry per player with the ability running; activate adds entries, and cancel, the tick
	 * loop and server stop remove them.
	 */
	private static final Map<UUID, ShieldState> ACTIVE_PLAYERS = new HashMap<>();

	private JudgmentLifeArbitrationHandler() {
	}

	/**
	 * Returns false with no changes if the player already has an entry or the level refuses the
	 * shield entity. The state is registered before the first piece is equipped, because
	 * equipNextTemporaryArmor writes into it.
	 */
	public static boolean activate(ServerPlayer player) {
		if (ACTIVE_PLAYERS.containsKey(player.getUUID())) {
			return false;
		}

		ServerLevel level = player.serverLevel();
		LifeArbitrationShieldEntity shield = new LifeArbitrationShieldEntity(level);
		shield.configure(player);

		if (!level.addFreshEntity(shield)) {
			return false;
		}

		// Shields are broken in ascending slot order, taken from the front of this deque.
		Deque<Integer> activeSlots = new ArrayDeque<>();
		for (int slot = 0; slot < LifeArbitrationShieldEntity.SHIELD_COUNT; slot++) {
			activeSlots.addLast(slot);
		}

		long now = level.getGameTime();
		// captureArmor is only a starting value; each slot's saved item is overwritten when its
		// temporary piece goes on.
		ShieldState state = new ShieldState(level.dimension(), now, shield.getUUID(), activeSlots, captureArmor(player), createTemporaryArmor(), captureArmorEffects(player));
		ACTIVE_PLAYERS.put(player.getUUID(), state);
		setJudgmentGlow(player, true);
		// nextArmorEquipTick starts at zero, so the boots go on during activation and the tick
		// loop adds the rest.
		equipNextTemporaryArmor(player, state, now);
		playActivationEffects(level, player);
		return true;
	}

	public static boolean hasActive(ServerPlayer player) {
		return ACTIVE_PLAYERS.containsKey(player.getUUID());
	}

	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) {
			return;
		}

		if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == player) {
			return;
		}

		ShieldState state = ACTIVE_PLAYERS.get(player.getUUID());

		// No absorption once the ending phase has begun, or while the player is in another
		// dimension than the shield.
		if (state == null || state.ending || !player.serverLevel().dimension().equals(state.dimension)) {
			return;
		}

		if (state.activeSlots.isEmpty()) {
			return;
		}

		// Hits during the cooldown after a shield broke are absorbed without breaking another one
		long now = player.serverLevel().getGameTime();
		if (now < state.nextShieldHitTick) {
			event.setCanceled(true);
			return;
		}

		// If the shield entity is gone, breakNextShield empties activeSlots and returns false, so
		// this hit goes through and later hits return early on the empty deque.
		if (!breakNextShield(player.serverLevel(), player, state)) {
			return;
		}

		// Example: a hit at tick 100 breaks a shield and sets 120; hits at ticks 101–119 are
		// canceled at no cost, and a hit at 120 breaks the next shield.
		state.nextShieldHitTick = now + SHIELD_HIT_COOLDOWN_TICKS;
		event.setCanceled(true);
	}

	/**
	 * Advances every active state once per tick; entries are removed through the iterator so the
	 * map can be pruned inside the loop.
	 */
	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		Iterator<Map.Entry<UUID, ShieldState>> iterator = ACTIVE_PLAYERS.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<UUID, ShieldState> entry = iterator.next();
			ShieldState state = entry.getValue();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			ServerLevel level = server.getLevel(state.dimension);
			LifeArbitrationShieldEntity shield = level == null ? null : getShield(level, state);

			// Any of these conditions ends the state at once: armor is restored only if the player
			// is still online, and the shield is discarded if it can still be found.
			if (level == null || player == null || !player.isAlive() || !player.serverLevel().dimension().equals(state.dimension) || shield == null) {
				if (player != null) {
					restoreArmor(player, state);
				}

				if (shield != null) {
					shield.discard();
				}

				iterator.remove();
				continue;
			}

			long now = level.getGameTime();
			// Both timers start at Long.MAX_VALUE, so setting them to now makes the first break
			// and the first armor removal happen on this same tick.
			if (!state.ending && now - state.startedTick >= DURATION_TICKS) {
				state.ending = true;
				state.nextBreakTick = now;
				state.nextArmorRemoveTick = now;
				setJudgmentGlow(player, false);
			}

			// During the active phase each tick refills swapped-out slots and refreshes effects;
			// the equip call does nothing once all four pieces are on or before the interval has
			// passed.
			if (!state.ending && !state.armorRestored) {
				equipNextTemporaryArmor(player, state, now);
				enforceTemporaryArmor(player, state);
				applyTemporaryArmorEffects(player, state);
			} else if (state.ending && !state.armorRestored) {
				// Pieces not yet removed keep granting their effect while the others come off.
				applyTemporaryArmorEffects(player, state);
				if (now >= state.nextArmorRemoveTick) {
					restoreNextArmorPiece(player, state);
					// Example: ending at tick 600 removes the head at 600, chest at 605, legs at
					// 610 and feet at 615; the last removal sets armorRestored.
					state.nextArmorRemoveTick = now + ARMOR_REMOVE_INTERVAL_TICKS;
				}
			}

			// Breaks one shield every 10 ticks whether or not the player is being hit.
			if (state.ending && !state.activeSlots.isEmpty() && now >= state.nextBreakTick) {
				breakNextShield(level, player, state);
				state.nextBreakTick = now + BREAK_INTERVAL_TICKS;
			}

			// The entry stays until the shield entity itself reports its break sequence complete,
			// not just until the last break call.
			if (state.ending && state.armorRestored && state.activeSlots.isEmpty() && shield.isBreakSequenceComplete()) {
				shield.discard();
				iterator.remove();
			}
		}
	}

	/**
	 * Death ends the ability through cancel, which gives back the saved armor.
	 */
	public static void onLivingDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			cancel(player);
		}
	}

	/**
	 * Temporary pieces never appear among a player's death drops, whatever slot they came from.
	 */
	public static void onLivingDrops(LivingDropsEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer)) {
			return;
		}

		event.getDrops().removeIf(drop -> isTemporaryArmor(drop.getItem()));
	}

	/**
	 * A tossed temporary piece is discarded and the toss canceled, so it never stays in the world;
	 * a tossed Judgment item loses its glow.
	 */
	public static void onItemToss(ItemTossEvent event) {
		if (isTemporaryArmor(event.getEntity().getItem())) {
			event.setCanceled(true);
			event.getEntity().discard();
			return;
		}

		if (isJudgment(event.getEntity().getItem())) {
			JudgmentSwordItem.setThirdSkillGlowing(event.getEntity().getItem(), false);
		}
	}

	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			cancel(player);
		}
	}

	/**
	 * cancel removes the entry here, so the tick loop's own dimension check never sees it.
	 */
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			cancel(player);
		}
	}

	/**
	 * Restores each online player's armor and discards the shields while the levels can still be
	 * looked up, then empties the map.
	 */
	public static void onServerStopping(ServerStoppingEvent event) {
		for (Map.Entry<UUID, ShieldState> entry : ACTIVE_PLAYERS.entrySet()) {
			ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
			if (player != null) {
				restoreArmor(player, entry.getValue());
			}
			discardShield(event.getServer(), entry.getValue());
		}

		ACTIVE_PLAYERS.clear();
	}

	/**
	 * The static map outlives the server, so it is cleared again here.
	 */
	public static void onServerStopped(ServerStoppedEvent event) {
		ACTIVE_PLAYERS.clear();
	}

	/**
	 * Returns whether an entry existed; the entry is removed first, so a second call for the same
	 * player finds nothing and does nothing.
	 */
	public static boolean cancel(ServerPlayer player) {
		ShieldState state = ACTIVE_PLAYERS.remove(player.getUUID());
		if (state == null) {
			return false;
		}

		restoreArmor(player, state);
		discardShield(player.getServer(), state);
		return true;
	}

	/**
	 * Does nothing if the dimension's level or the shield entity can no longer be found.
	 */
	private static void discardShield(MinecraftServer server, ShieldState state) {
		ServerLevel level = server.getLevel(state.dimension);
		LifeArbitrationShieldEntity shield = level == null ? null : getShield(level, state);

		if (shield != null) {
			shield.discard();
		}
	}

	/**
	 * Copies, so later changes to the worn stacks don't alter the saved ones.
	 */
	private static EnumMap<EquipmentSlot, ItemStack> captureArmor(ServerPlayer player) {
		EnumMap<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			armor.put(slot, player.getItemBySlot(slot).copy());
		}

		return armor;
	}

	/**
	 * These stacks are templates marked with TEMPORARY_ARMOR_TAG; only copies of them are ever
	 * placed on the player.
	 */
	private static EnumMap<EquipmentSlot, ItemStack> createTemporaryArmor() {
		EnumMap<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
		for (int index = 0; index < ARMOR_SLOTS.length; index++) {
			ItemStack stack = new ItemStack(temporaryArmorItem(ARMOR_SLOTS[index]));
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(TEMPORARY_ARMOR_TAG, true));
			armor.put(ARMOR_SLOTS[index], stack);
		}

		return armor;
	}

	/**
	 * Throws for any slot that is not one of the four armor slots.
	 */
	private static Item temporaryArmorItem(EquipmentSlot slot) {
		return switch (slot) {
			case FEET -> ModItems.LIGHT_CHASING_BOOTS.get();
			case LEGS -> ModItems.ORDER_GUARDING_LEGGINGS.get();
			case CHEST -> ModItems.SIN_CLEANSING_CHESTPLATE.get();
			case HEAD -> ModItems.SACRED_JUDGMENT_HELMET.get();
			default -> throw new IllegalArgumentException("Unsupported Judgment armor slot: " + slot);
		};
	}

	/**
	 * Saves a copy of any effect the player already has of the kinds the pieces grant, so
	 * restoreArmorEffect can put it back after removing the granted one.
	 */
	private static EnumMap<EquipmentSlot, MobEffectInstance> captureArmorEffects(ServerPlayer player) {
		EnumMap<EquipmentSlot, MobEffectInstance> effects = new EnumMap<>(EquipmentSlot.class);
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			MobEffectInstance current = player.getEffect(effectForSlot(slot));
			if (current != null) {
				effects.put(slot, new MobEffectInstance(current));
			}
		}

		return effects;
	}

	private static Holder<MobEffect> effectForSlot(EquipmentSlot slot) {
		return switch (slot) {
			case FEET -> MobEffects.MOVEMENT_SPEED;
			case LEGS -> MobEffects.JUMP;
			case CHEST -> MobEffects.REGENERATION;
			case HEAD -> MobEffects.DAMAGE_BOOST;
			default -> throw new IllegalArgumentException("Unsupported Judgment armor slot: " + slot);
		};
	}

	/**
	 * Re-adds a 10-tick level II effect (amplifier 1) with particles hidden and icon shown on
	 * every call, so the effect lapses within 10 ticks once a piece stops being temporary or these
	 * calls stop.
	 */
	private static void applyTemporaryArmorEffects(ServerPlayer player, ShieldState state) {
		for (int index = 0; index < state.equippedArmorCount; index++) {
			EquipmentSlot slot = ARMOR_SLOTS[index];
			if (isTemporaryArmor(player.getItemBySlot(slot))) {
				player.addEffect(new MobEffectInstance(effectForSlot(slot), 10, 1, false, false, true));
			}
		}
	}

	private static void equipNextTemporaryArmor(ServerPlayer player, ShieldState state, long now) {
		// Puts on at most one piece per call, gated by the 5-tick interval.
		if (state.equippedArmorCount >= ARMOR_SLOTS.length || now < state.nextArmorEquipTick) {
			return;
		}

		EquipmentSlot slot = ARMOR_SLOTS[state.equippedArmorCount];
		// What is worn there now is what comes back at the end
		state.originalArmor.put(slot, player.getItemBySlot(slot).copy());
		player.setItemSlot(slot, state.temporaryArmor.get(slot).copy());
		state.equippedArmorCount++;
		state.nextArmorEquipTick = now + ARMOR_REPLACE_INTERVAL_TICKS;
		// Particle height rises with each piece as 0.4 + count × 0.35: 0.75 after the boots, 1.8
		// after the helmet.
		player.serverLevel().sendParticles(ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + 0.4D + state.equippedArmorCount * 0.35D, player.getZ(), 18, 0.35D, 0.20D, 0.35D, 0.08D);
		player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_DIAMOND.value(), SoundSource.PLAYERS, 0.7F, 1.15F);
		player.inventoryMenu.broadcastChanges();
	}

	// Puts the temporary pieces back if the player swapped them out, returning any replacement to the inventory
	private static void enforceTemporaryArmor(ServerPlayer player, ShieldState state) {
		// Purging first clears a temporary piece the player moved into the inventory, so refilling
		// the slot from the template leaves no duplicate.
		purgeLooseTemporaryArmor(player);

		for (int index = 0; index < state.equippedArmorCount; index++) {
			EquipmentSlot slot = ARMOR_SLOTS[index];
			ItemStack current = player.getItemBySlot(slot);
			ItemStack expected = state.temporaryArmor.get(slot);
			// A slot is reset when it holds a non-temporary item or a temporary piece of the wrong
			// kind; a displaced non-temporary item goes to the inventory instead of being lost.
			if (!isTemporaryArmor(current) || !current.is(expected.getItem())) {
				player.setItemSlot(slot, ItemStack.EMPTY);
				if (!current.isEmpty() && !isTemporaryArmor(current)) {
					player.getInventory().placeItemBackInInventory(current.copy());
				}
				player.setItemSlot(slot, expected.copy());
			}
		}

		player.inventoryMenu.broadcastChanges();
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Gives everything back at once and also ends the glow and the granted effects. armorRestored
	 * makes it act only once, whichever of cancel, the tick loop or server stop calls it first.
	 */
	private static void restoreArmor(ServerPlayer player, ShieldState state) {
		if (state.armorRestored) {
			return;
		}

		state.armorRestored = true;
		setJudgmentGlow(player, false);
		restoreArmorEffects(player, state);

		// Only slots that hold a temporary piece now change; the others keep what the player wears there
		int replaced = Math.min(state.equippedArmorCount, ARMOR_SLOTS.length - state.removedArmorCount);
		for (int index = 0; index < replaced; index++) {
			EquipmentSlot slot = ARMOR_SLOTS[index];
			ItemStack current = player.getItemBySlot(slot);
			player.setItemSlot(slot, ItemStack.EMPTY);

			// Items the player forced into these slots go to the inventory; temporary pieces are
			// simply cleared from the slot.
			if (index < state.equippedArmorCount && !current.isEmpty() && !isTemporaryArmor(current)) {
				player.getInventory().placeItemBackInInventory(current.copy());
			}
		}

		purgeLooseTemporaryArmor(player);

		for (int index = 0; index < replaced; index++) {
			EquipmentSlot slot = ARMOR_SLOTS[index];
			// The saved item goes back only into slots that are still empty.
			if (player.getItemBySlot(slot).isEmpty()) {
				player.setItemSlot(slot, state.originalArmor.get(slot).copy());
			}
		}

		player.inventoryMenu.broadcastChanges();
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Removes one piece per call in ARMOR_REMOVAL_SLOTS order and restores that slot's saved item
	 * and effect; after the fourth, all armor counts as restored.
	 */
	private static void restoreNextArmorPiece(ServerPlayer player, ShieldState state) {
		if (state.armorRestored || state.removedArmorCount >= ARMOR_REMOVAL_SLOTS.length) {
			return;
		}

		EquipmentSlot slot = ARMOR_REMOVAL_SLOTS[state.removedArmorCount];
		ItemStack current = player.getItemBySlot(slot);
		player.setItemSlot(slot, ItemStack.EMPTY);

		if (!current.isEmpty() && !isTemporaryArmor(current)) {
			player.getInventory().placeItemBackInInventory(current.copy());
		}

		player.setItemSlot(slot, state.originalArmor.get(slot).copy());
		restoreArmorEffect(player, state, slot);
		state.removedArmorCount++;
		player.serverLevel().sendParticles(ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + armorParticleHeight(slot), player.getZ(), 18, 0.35D, 0.20D, 0.35D, 0.08D);
		player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_DIAMOND.value(), SoundSource.PLAYERS, 0.55F, 0.75F);

		if (state.removedArmorCount >= ARMOR_REMOVAL_SLOTS.length) {
			state.armorRestored = true;
			// With the last piece gone, any temporary copies left outside the armor slots are
			// cleared.
			purgeLooseTemporaryArmor(player);
		}

		player.inventoryMenu.broadcastChanges();
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Vertical offset of the removal particles for each slot; any other slot falls back to 1.0.
	 */
	private static double armorParticleHeight(EquipmentSlot slot) {
		return switch (slot) {
			case FEET -> 0.25D;
			case LEGS -> 0.80D;
			case CHEST -> 1.25D;
			case HEAD -> 1.75D;
			default -> 1.0D;
		};
	}

	private static void restoreArmorEffects(ServerPlayer player, ShieldState state) {
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			restoreArmorEffect(player, state, slot);
		}
	}

	/**
	 * The granted effect is always removed, then the copy saved at activation is re-added if there
	 * was one.
	 */
	private static void restoreArmorEffect(ServerPlayer player, ShieldState state, EquipmentSlot slot) {
		Holder<MobEffect> effect = effectForSlot(slot);
		player.removeEffect(effect);
		MobEffectInstance previous = state.originalEffects.get(slot);
		if (previous != null) {
			player.addEffect(new MobEffectInstance(previous));
		}
	}

	// Removes temporary armor that ended up anywhere other than the armor slots
	private static void purgeLooseTemporaryArmor(ServerPlayer player) {
		for (int index = 0; index < player.getInventory().items.size(); index++) {
			if (isTemporaryArmor(player.getInventory().items.get(index))) {
				player.getInventory().items.set(index, ItemStack.EMPTY);
			}
		}

		for (int index = 0; index < player.getInventory().offhand.size(); index++) {
			if (isTemporaryArmor(player.getInventory().offhand.get(index))) {
				player.getInventory().offhand.set(index, ItemStack.EMPTY);
			}
		}

		if (isTemporaryArmor(player.containerMenu.getCarried())) {
			player.containerMenu.setCarried(ItemStack.EMPTY);
		}

		for (Slot slot : player.containerMenu.slots) {
			// Slots backed by the player's own inventory, which include the armor slots, are
			// skipped here; only other containers, such as an open chest, are cleared.
			if (slot.container != player.getInventory() && isTemporaryArmor(slot.getItem())) {
				slot.set(ItemStack.EMPTY);
			}
		}

		player.getInventory().setChanged();
	}

	/**
	 * Stacks without custom data use the empty default, and a missing key reads as false.
	 */
	private static boolean isTemporaryArmor(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		return tag.getBoolean(TEMPORARY_ARMOR_TAG);
	}

	/**
	 * Turning the glow on marks only the held Judgment, main hand first and otherwise the off
	 * hand. Turning it off clears the mark from every Judgment in the inventory, on the cursor and
	 * in any open container, since the item may have moved.
	 */
	private static void setJudgmentGlow(ServerPlayer player, boolean glowing) {
		if (glowing) {
			ItemStack judgment = isJudgment(player.getMainHandItem()) ? player.getMainHandItem() : player.getOffhandItem();
			JudgmentSwordItem.setThirdSkillGlowing(judgment, true);
			player.getInventory().setChanged();
			player.inventoryMenu.broadcastChanges();
			return;
		}

		for (ItemStack stack : player.getInventory().items) {
			if (isJudgment(stack)) {
				JudgmentSwordItem.setThirdSkillGlowing(stack, false);
			}
		}

		for (ItemStack stack : player.getInventory().offhand) {
			if (isJudgment(stack)) {
				JudgmentSwordItem.setThirdSkillGlowing(stack, false);
			}
		}

		ItemStack carried = player.containerMenu.getCarried();
		if (isJudgment(carried)) {
			JudgmentSwordItem.setThirdSkillGlowing(carried, false);
		}

		for (Slot slot : player.containerMenu.slots) {
			ItemStack stack = slot.getItem();
			if (isJudgment(stack)) {
				JudgmentSwordItem.setThirdSkillGlowing(stack, false);
				slot.setChanged();
			}
		}

		player.getInventory().setChanged();
		player.inventoryMenu.broadcastChanges();
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Both the regular and the restricted variant count.
	 */
	private static boolean isJudgment(ItemStack stack) {
		return stack.is(ModItems.JUDGMENT.get()) || stack.is(ModItems.RESTRICTED_JUDGMENT.get());
	}

	/**
	 * Returns false when no shields remain or the shield entity is gone; in the second case the
	 * remaining slots are dropped so no further breaks are tried.
	 */
	private static boolean breakNextShield(ServerLevel level, ServerPlayer player, ShieldState state) {
		Integer slot = state.activeSlots.pollFirst();
		if (slot == null) {
			return false;
		}

		LifeArbitrationShieldEntity shield = getShield(level, state);

		if (shield == null) {
			state.activeSlots.clear();
			return false;
		}

		shield.breakShield(slot);
		playBreakEffects(level, player, slot);
		return true;
	}

	/**
	 * Looks up the entity by UUID in the given level and returns null if it is absent or of
	 * another type.
	 */
	private static LifeArbitrationShieldEntity getShield(ServerLevel level, ShieldState state) {
		Entity entity = level.getEntity(state.shieldId);
		return entity instanceof LifeArbitrationShieldEntity shield ? shield : null;
	}

	private static void playActivationEffects(ServerLevel level, ServerPlayer player) {
		level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0D, player.getZ(), 90, 1.35D, 0.85D, 1.35D, 0.20D);
		level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 0.9D, player.getZ(), 36, 0.95D, 0.65D, 0.95D, 0.12D);
		level.sendParticles(ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + 1.0D, player.getZ(), 72, 0.65D, 1.0D, 0.65D, 0.18D);
		level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0D, player.getZ(), 32, 0.70D, 0.95D, 0.70D, 0.08D);

		// One particle burst at each shield's position.
		for (int slot = 0; slot < LifeArbitrationShieldEntity.SHIELD_COUNT; slot++) {
			Vec3 center = shieldCenter(player, slot);
			level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 12, 0.18D, 0.35D, 0.18D, 0.03D);
		}

		level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.25F);
	}

	private static void playBreakEffects(ServerLevel level, ServerPlayer player, int slot) {
		Vec3 center = shieldCenter(player, slot);
		level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 24, 0.35D, 0.55D, 0.35D, 0.20D);
		level.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y, center.z, 28, 0.42D, 0.58D, 0.42D, 0.18D);
		level.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 16, 0.28D, 0.40D, 0.28D, 0.08D);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 0.9F, 1.15F);
	}

	/**
	 * Slot n sits at n × 90 degrees around the player: slot 0 at +1.125 on z, slot 1 at +1.125 on
	 * x, slot 2 at −1.125 on z.
	 */
	private static Vec3 shieldCenter(ServerPlayer player, int slot) {
		double angle = Math.toRadians(slot * 90.0D);
		return new Vec3(
				player.getX() + Math.sin(angle) * SHIELD_RADIUS,
				player.getY() + SHIELD_CENTER_HEIGHT,
				player.getZ() + Math.cos(angle) * SHIELD_RADIUS
		);
	}

	/**
	 * Per-player record: the final fields are fixed at activation, and the tick loop and event
	 * handlers advance the rest.
	 */
	private static final class ShieldState {
		private final ResourceKey<Level> dimension;
		private final long startedTick;
		private final UUID shieldId;
		private final Deque<Integer> activeSlots;
		private final EnumMap<EquipmentSlot, ItemStack> originalArmor;
		private final EnumMap<EquipmentSlot, ItemStack> temporaryArmor;
		private final EnumMap<EquipmentSlot, MobEffectInstance> originalEffects;
		/**
		 * Set once, when the duration runs out; it stops damage absorption and starts the timed
		 * breaks and armor removal.
		 */
		private boolean ending;
		private boolean armorRestored;
		/**
		 * Pieces put on so far, 0–4; enforcement and effects cover only this many leading
		 * ARMOR_SLOTS entries.
		 */
		private int equippedArmorCount;
		/**
		 * Pieces given back during the ending phase, 0–4.
		 */
		private int removedArmorCount;
		private long nextArmorEquipTick;
		/**
		 * Long.MAX_VALUE keeps removal from firing until the ending phase sets this to the current
		 * tick.
		 */
		private long nextArmorRemoveTick = Long.MAX_VALUE;
		/**
		 * Zero means there is no cooldown before the first absorbed hit.
		 */
		private long nextShieldHitTick;
		/**
		 * Long.MAX_VALUE keeps the timed breaks off until the ending phase sets this to the
		 * current tick.
		 */
		private long nextBreakTick = Long.MAX_VALUE;

		private ShieldState(ResourceKey<Level> dimension, long startedTick, UUID shieldId, Deque<Integer> activeSlots, EnumMap<EquipmentSlot, ItemStack> originalArmor, EnumMap<EquipmentSlot, ItemStack> temporaryArmor, EnumMap<EquipmentSlot, MobEffectInstance> originalEffects) {
			this.dimension = dimension;
			this.startedTick = startedTick;
			this.shieldId = shieldId;
			this.activeSlots = activeSlots;
			this.originalArmor = originalArmor;
			this.temporaryArmor = temporaryArmor;
			this.originalEffects = originalEffects;
		}
	}
}
