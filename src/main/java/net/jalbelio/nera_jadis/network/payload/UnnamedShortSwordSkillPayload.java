/*
 * Carries one int action code, written as a single VarInt, under the payload ID
 * nera_jadis:unnamed_short_sword_skill; type() returns the shared TYPE so the payload is paired
 * with STREAM_CODEC.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UnnamedShortSwordSkillPayload(int action) implements CustomPacketPayload {
    /**
     * Code 0 is the only action defined; other ints still decode, so a receiver has to compare the
     * value against this constant.
     */
    public static final int ACTIVATE_LIGHT_TACHI = 0;
    public static final Type<UnnamedShortSwordSkillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "unnamed_short_sword_skill"));

    public static final StreamCodec<FriendlyByteBuf, UnnamedShortSwordSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            UnnamedShortSwordSkillPayload::action,
            UnnamedShortSwordSkillPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
