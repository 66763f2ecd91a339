/*
 * Manages server-side fake-player NPCs that can join a red-bond skill. An operator runs the /npc
 * command to spawn one, and it is then kept in the shared NPCS map. Each NPC appears two blocks in
 * front of the caller, faces the caller, cannot be hurt and holds the red bond item in its
 * offhand. It can optionally copy another player's skin textures. Other handlers use isNpc,
 * resolve, findNearbyRedNpc and syncEquipment to query these NPCs. Entries leave the map only
 * through /npc kill or when the server stops.
 */
package net.jalbelio.nera_jadis.event;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class FateBondNpcHandler {
	/**
	 * This is a squared distance so it can be compared directly with distanceToSqr. The value 36
	 * equals a 6-block radius.
	 */
	private static final double ACTIVATION_RANGE_SQR = 36.0;
	/**
	 * Keyed by the random profile UUID chosen at spawn. Entries are not removed when an NPC is
	 * discarded by other means, so readers skip removed entities themselves.
	 */
	private static final Map<UUID, FakePlayer> NPCS = new HashMap<>();

	private FateBondNpcHandler() {}

	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Builds three forms: "/npc kill", "/npc <name>" with a skin from that player, and a bare
		// "/npc" with a generated name. Every form needs permission level 2. The name argument is
		// a single unquoted word.
		event.getDispatcher().register(Commands.literal("npc")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("kill").executes(context -> killAll(context.getSource())))
				.then(Commands.argument("player", StringArgumentType.word())
						.executes(context -> spawn(context.getSource(), StringArgumentType.getString(context, "player"))))
				.executes(context -> spawn(context.getSource(), null)));
	}

	public static void onServerStopped(ServerStoppedEvent event) {
		NPCS.clear();
	}

	public static boolean isNpc(ServerPlayer player) {
		// The identity comparison (==) means a real player with a colliding UUID, or a stale NPC
		// instance, is never treated as an NPC.
		return player instanceof FakePlayer && NPCS.get(player.getUUID()) == player;
	}

	public static ServerPlayer resolve(MinecraftServer server, UUID playerId) {
		// Online real players take precedence. Otherwise the method falls back to a registered
		// NPC, and returns null if none exists or that NPC was removed.
		ServerPlayer player = server.getPlayerList().getPlayer(playerId);
		if (player != null) {
			return player;
		}

		FakePlayer npc = NPCS.get(playerId);
		return npc == null || npc.isRemoved() ? null : npc;
	}

	public static FakePlayer findNearbyRedNpc(ServerPlayer player) {
		FakePlayer nearest = null;
		// Starting at the range limit means only NPCs within 6 blocks can be chosen. Because the
		// comparison is <=, an equally distant NPC found later replaces an earlier one, and
		// HashMap iteration order is unspecified.
		double nearestDistance = ACTIVATION_RANGE_SQR;

		for (FakePlayer npc : NPCS.values()) {
			// An NPC qualifies only if it is live, in the same level, still holds the red bond in
			// its offhand, and the skill handler allows it to start charging.
			if (npc.isRemoved()
					|| !npc.isAlive()
					|| npc.serverLevel() != player.serverLevel()
					|| !npc.getOffhandItem().is(ModItems.RED_BOND.get())
					|| !FateBondSkillHandler.canNpcStartCharging(npc)) {
				continue;
			}

			double distance = player.distanceToSqr(npc);
			if (distance <= nearestDistance) {
				nearest = npc;
				nearestDistance = distance;
			}
		}

		return nearest;
	}

	public static void syncEquipment(ServerPlayer player) {
		if (!isNpc(player)) {
			return;
		}

		// Both hand stacks are copied into the packet so later changes to the NPC's items do not
		// alter what is sent.
		player.getServer().getPlayerList().broadcastAll(new ClientboundSetEquipmentPacket(player.getId(), List.of(
				Pair.of(EquipmentSlot.MAINHAND, player.getMainHandItem().copy()),
				Pair.of(EquipmentSlot.OFFHAND, player.getOffhandItem().copy()))));
	}

	private static int spawn(CommandSourceStack source, String requestedName) throws CommandSyntaxException {
		// Throws when the command comes from a non-player source such as the console, so spawning
		// always has an owner position.
		ServerPlayer owner = source.getPlayerOrException();
		ServerLevel level = owner.serverLevel();
		UUID npcId = UUID.randomUUID();
		GameProfile skinSource = requestedName == null ? null : resolveSkinProfile(source.getServer(), requestedName);
		// A name was given but no profile was found, so the command fails with result 0 and spawns
		// nothing.
		if (requestedName != null && skinSource == null) {
			source.sendFailure(Component.literal("找不到玩家：" + requestedName));
			return 0;
		}

		// The default name is 10 characters plus the first 6 UUID characters, which gives exactly
		// 16 characters.
		String npcName = skinSource == null
				? "FusionNPC_" + npcId.toString().substring(0, 6)
				: profileName(skinSource, requestedName);
		GameProfile npcProfile = new GameProfile(npcId, npcName);
		if (skinSource != null) {
			copyTextureProperties(skinSource, npcProfile);
		}

		// The subclass writes the skin-layer and main-hand settings into entity data so that
		// clients render every skin layer.
		FakePlayer npc = new SkinAwareFakePlayer(level, npcProfile);
		npc.updateOptions(fullSkinLayerInformation());
		Vec3 look = owner.getLookAngle();
		Vec3 horizontalLook = new Vec3(look.x, 0.0, look.z);
		// When the owner looks almost straight up or down, the horizontal component is near zero
		// and cannot be normalised, so the code falls back to +Z.
		if (horizontalLook.lengthSqr() < 1.0E-6) {
			horizontalLook = new Vec3(0.0, 0.0, 1.0);
		} else {
			horizontalLook = horizontalLook.normalize();
		}

		Vec3 spawnPos = owner.position().add(horizontalLook.scale(2.0));
		// Adding 180 degrees to the owner's yaw makes the NPC face back toward the owner. For
		// example, a yaw of 90 becomes 270.
		float facingOwner = owner.getYRot() + 180.0F;
		npc.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, facingOwner, 0.0F);
		npc.setYHeadRot(facingOwner);
		npc.setYBodyRot(facingOwner);
		npc.setInvulnerable(true);
		npc.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.RED_BOND.get()));
		npc.setCustomName(Component.literal(skinSource == null ? "融合假人" : npcName));
		npc.setCustomNameVisible(true);
		NPCS.put(npcId, npc);

		// The player-info packet goes out before the entity is added to the level. This way
		// clients already hold the profile, including any copied textures, when the player entity
		// appears.
		source.getServer().getPlayerList().broadcastAll(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(npc)));
		level.addNewPlayer(npc);
		source.sendSuccess(() -> Component.literal("已生成融合假人"
						+ (skinSource == null ? "" : "（皮肤：" + npcName + "）")
						+ "；在其 6 格内使用幽蓝羁绊即可同步蓄力。"),
				false);
		return 1;
	}

	private static GameProfile resolveSkinProfile(MinecraftServer server, String requestedName) {
		// A null or blank name yields null, which spawn reports as a failure.
		String name = requestedName == null ? "" : requestedName.trim();
		if (name.isEmpty()) {
			return null;
		}

		// Online players are matched case-insensitively first. Only when none matches does the
		// server profile cache get consulted.
		for (ServerPlayer online : server.getPlayerList().getPlayers()) {
			if (online.getGameProfile().getName().equalsIgnoreCase(name)) {
				return withFetchedTextures(server, online.getGameProfile());
			}
		}

		GameProfileCache cache = server.getProfileCache();
		Optional<GameProfile> cached = cache.get(name);
		return cached.map(profile -> withFetchedTextures(server, profile)).orElse(null);
	}

	private static GameProfile withFetchedTextures(MinecraftServer server, GameProfile profile) {
		// A profile that already carries textures is used as is. Otherwise the session service is
		// asked for a full profile.
		if (!profile.getProperties().get("textures").isEmpty()) {
			return profile;
		}

		try {
			ProfileResult fetched = server.getSessionService().fetchProfile(profile.getId(), true);
			// A missing result or any runtime failure falls back to the original profile, so the
			// NPC still spawns, possibly without a skin.
			if (fetched == null || fetched.profile() == null) {
				return profile;
			}

			return fetched.profile();
		} catch (RuntimeException ignored) {
			return profile;
		}
	}

	private static String profileName(GameProfile source, String requestedName) {
		String name = source.getName();
		if (name == null || name.isBlank()) {
			name = requestedName;
		}

		// Keeps at most 16 characters. For example, a 20-character name keeps its first 16.
		return name.length() > 16 ? name.substring(0, 16) : name;
	}

	private static void copyTextureProperties(GameProfile source, GameProfile target) {
		// Copies every textures property onto the NPC's own profile, which keeps its new random
		// UUID.
		for (Property texture : source.getProperties().get("textures")) {
			target.getProperties().put("textures", texture);
		}
	}

	private static ClientInformation fullSkinLayerInformation() {
		int modelParts = 0;
		// ORs every model part's mask together so all skin layers are enabled.
		for (PlayerModelPart part : PlayerModelPart.values()) {
			modelParts |= part.getMask();
		}

		// Of these settings, the override below reads only the model customisation and the right
		// main hand.
		return new ClientInformation("en_us", 2, ChatVisiblity.FULL, true, modelParts, HumanoidArm.RIGHT, false, false);
	}

	private static final class SkinAwareFakePlayer extends FakePlayer {
		private SkinAwareFakePlayer(ServerLevel level, GameProfile profile) {
			super(level, profile);
		}

		@Override
		public void updateOptions(ClientInformation information) {
			// Only synced entity data is written here.
			this.getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, (byte) information.modelCustomisation());
			this.getEntityData().set(DATA_PLAYER_MAIN_HAND, (byte) information.mainHand().getId());
		}
	}

	private static int killAll(CommandSourceStack source) {
		MinecraftServer server = source.getServer();
		// The loop iterates over a snapshot, and the map is cleared once afterward.
		List<FakePlayer> existing = new ArrayList<>(NPCS.values());

		for (FakePlayer npc : existing) {
			// The skill handler gets the NPC before it is discarded. The removal packet then drops
			// its player-info entry on all clients.
			FateBondSkillHandler.removeNpc(server, npc);
			npc.discard();
			server.getPlayerList().broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(npc.getUUID())));
		}

		NPCS.clear();
		source.sendSuccess(() -> Component.literal("已清除 " + existing.size() + " 个融合假人。"), false);
		// The command result is the number of NPCs removed, which is 0 when none existed.
		return existing.size();
	}
}
