/*
 * Carries one int action code, written as a single VarInt, under the payload ID
 * nera_jadis:time_deprivation_ray_skill; type() returns the shared TYPE so the payload is paired
 * with STREAM_CODEC.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TimeDeprivationRaySkillPayload(int action) implements CustomPacketPayload {
    /**
     * ACTIVATE is the only code defined here; any other int still decodes, so a receiver has to
     * compare the value against this constant.
     */
    public static final int ACTIVATE = 0;
    public static final Type<TimeDeprivationRaySkillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "time_deprivation_ray_skill"));
    public static final StreamCodec<FriendlyByteBuf, TimeDeprivationRaySkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TimeDeprivationRaySkillPayload::action,
            TimeDeprivationRaySkillPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
