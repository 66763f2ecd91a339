/*
 * Tells whether an attached entity should be hidden while fused to a host, identified by two
 * entity ids.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FateBondFusionVisibilityPayload(int hostId, int attachedId, boolean hidden) implements CustomPacketPayload {
	public static final Type<FateBondFusionVisibilityPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "fate_bond_fusion_visibility"));
	/**
	 * The line breaks fall mid-pair, but each codec is still followed by its getter: hostId as
	 * VarInt, attachedId as VarInt, then hidden as a boolean. Both encode and decode follow that
	 * order.
	 */
	public static final StreamCodec<FriendlyByteBuf, FateBondFusionVisibilityPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, FateBondFusionVisibilityPayload::hostId, ByteBufCodecs.VAR_INT,
			FateBondFusionVisibilityPayload::attachedId, ByteBufCodecs.BOOL, FateBondFusionVisibilityPayload::hidden,
			FateBondFusionVisibilityPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
