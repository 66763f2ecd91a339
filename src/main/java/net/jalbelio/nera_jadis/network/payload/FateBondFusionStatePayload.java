/*
 * Reports whether a fusion is active on a host entity and gives a display string for the fused
 * form.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FateBondFusionStatePayload(int hostId, boolean active, String fusedName) implements CustomPacketPayload {
	public static final Type<FateBondFusionStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "fate_bond_fusion_state"));
	/**
	 * The layout is a VarInt host id, a boolean byte, then the name as a length-prefixed UTF-8
	 * string. ByteBufCodecs.STRING_UTF8 caps that string at its default maximum length, and a
	 * longer name fails to encode.
	 */
	public static final StreamCodec<FriendlyByteBuf, FateBondFusionStatePayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, FateBondFusionStatePayload::hostId,
			ByteBufCodecs.BOOL, FateBondFusionStatePayload::active,
			ByteBufCodecs.STRING_UTF8, FateBondFusionStatePayload::fusedName,
			FateBondFusionStatePayload::new
	);
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
