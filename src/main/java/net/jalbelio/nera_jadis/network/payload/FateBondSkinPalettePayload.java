/*
 * Switches a skin palette on or off for a host and attached entity pair, using the same wire
 * layout as the visibility payload.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FateBondSkinPalettePayload(int hostId, int attachedId, boolean active) implements CustomPacketPayload {
	public static final Type<FateBondSkinPalettePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "fate_bond_skin_palette"));
	/**
	 * Fields are written as hostId VarInt, attachedId VarInt, then the active boolean. Decoding
	 * reads them back in that order into the canonical constructor.
	 */
	public static final StreamCodec<FriendlyByteBuf, FateBondSkinPalettePayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, FateBondSkinPalettePayload::hostId, ByteBufCodecs.VAR_INT,
			FateBondSkinPalettePayload::attachedId, ByteBufCodecs.BOOL, FateBondSkinPalettePayload::active,
			FateBondSkinPalettePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
