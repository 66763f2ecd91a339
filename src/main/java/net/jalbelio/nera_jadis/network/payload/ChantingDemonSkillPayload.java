/*
 * Carries one integer action code for the chanting demon weapon, with named constants for its
 * values. The codec sends it as a VarInt and does not check that it matches a declared constant.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChantingDemonSkillPayload(int action) implements CustomPacketPayload {
    public static final int ACTIVATE = 0;
    public static final int SWING = 1;
	/**
	 * Codes 2 to 5 deal with the ultimate: activating it, then a three-step cancel made of start,
	 * finish and abort. Code 6 activates binding, while 0 and 1 cover basic activation and a
	 * swing.
	 */
	public static final int ULTIMATE_ACTIVATE = 2;
	public static final int ULTIMATE_CANCEL_START = 3;
	public static final int ULTIMATE_CANCEL_FINISH = 4;
	public static final int ULTIMATE_CANCEL_ABORT = 5;
	public static final int BINDING_ACTIVATE = 6;

    public static final Type<ChantingDemonSkillPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "chanting_demon_skill"));
    public static final StreamCodec<FriendlyByteBuf, ChantingDemonSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ChantingDemonSkillPayload::action,
            ChantingDemonSkillPayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
