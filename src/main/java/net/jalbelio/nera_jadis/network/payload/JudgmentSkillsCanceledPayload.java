/*
 * Names a player by entity id in a payload whose type signals that judgment skills were canceled.
 * The codec writes only that id, as a VarInt.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record JudgmentSkillsCanceledPayload(int playerId) implements CustomPacketPayload {
    public static final Type<JudgmentSkillsCanceledPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "judgment_skills_canceled"));
    public static final StreamCodec<FriendlyByteBuf, JudgmentSkillsCanceledPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, JudgmentSkillsCanceledPayload::playerId,
            JudgmentSkillsCanceledPayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
