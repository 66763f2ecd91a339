/*
 * Sends a bare skill id as one VarInt under the judgment_skill payload type. No named codes for
 * skillId are declared in this record, so whatever number is given travels as is, with no range
 * check.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record JudgmentSkillPayload(int skillId) implements CustomPacketPayload {
    public static final Type<JudgmentSkillPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "judgment_skill"));
    public static final StreamCodec<FriendlyByteBuf, JudgmentSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, JudgmentSkillPayload::skillId,
            JudgmentSkillPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
