/*
 * Carries one integer action code for the fate bond skill, encoded as a single VarInt.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FateBondSkillPayload(int action) implements CustomPacketPayload {
	/**
	 * Only two codes are declared: 0 starts charging and 1 cancels. Other integers still pass
	 * through the codec unchanged.
	 */
	public static final int START_CHARGING = 0;
	public static final int CANCEL = 1;

	public static final Type<FateBondSkillPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "fate_bond_skill"));
	public static final StreamCodec<FriendlyByteBuf, FateBondSkillPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, FateBondSkillPayload::action,
			FateBondSkillPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
