/*
 * Pairs a player entity id with an animation code, encoded as two VarInts in that order.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerCastAnimationPayload(int playerId, int animationId) implements CustomPacketPayload {
	/**
	 * Codes group by skill: 0 and 1 are single casts, 2–5 are sky spear stages, 6–8 are hellfire
	 * and 9–10 are light tachi. Each multi-step group ends with its own STOP code.
	 */
	public static final int ALL_CREATION_PUNISHMENT = 0;
	public static final int LIFE_ARBITRATION = 1;
	public static final int SKY_SPEAR_CHARGE = 2;
	public static final int SKY_SPEAR_ASCENT = 3;
	public static final int SKY_SPEAR_STOP = 4;
	public static final int SKY_SPEAR_THROW_CHARGE = 5;
	public static final int HELLFIRE_RAISE = 6;
	public static final int HELLFIRE_RAISE_LOOP = 7;
	public static final int HELLFIRE_STOP = 8;
	public static final int LIGHT_TACHI = 9;
	public static final int LIGHT_TACHI_STOP = 10;

	public static final Type<PlayerCastAnimationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "player_cast_animation"));
	/**
	 * The codec pairs are split across lines, but the order is playerId then animationId, and
	 * decoding rebuilds the record from them in that order.
	 */
	public static final StreamCodec<FriendlyByteBuf, PlayerCastAnimationPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, PlayerCastAnimationPayload::playerId, ByteBufCodecs.VAR_INT,
			PlayerCastAnimationPayload::animationId, PlayerCastAnimationPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
