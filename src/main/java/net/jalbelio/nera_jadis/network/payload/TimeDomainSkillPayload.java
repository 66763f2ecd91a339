/*
 * Carries one int action code for the time domain skill, written as a single VarInt under the
 * payload ID nera_jadis:time_domain_skill; type() returns the shared TYPE so the payload is paired
 * with STREAM_CODEC.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TimeDomainSkillPayload(int action) implements CustomPacketPayload {
    /**
     * Codes 0–2 cover charging, releasing and cancelling, and 3 is a separate end-early code; the
     * codec does not restrict the value to these four.
     */
    public static final int START_CHARGING = 0;
    public static final int RELEASE = 1;
    public static final int CANCEL = 2;
    public static final int END_EARLY = 3;

    public static final Type<TimeDomainSkillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "time_domain_skill"));

    public static final StreamCodec<FriendlyByteBuf, TimeDomainSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TimeDomainSkillPayload::action,
            TimeDomainSkillPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
