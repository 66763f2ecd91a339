/*
 * Carries one int action code, written as a single VarInt, under the payload ID
 * nera_jadis:sky_spear_skill; type() hands back the shared TYPE so the payload can be matched to
 * STREAM_CODEC.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkySpearSkillPayload(int action) implements CustomPacketPayload {
    /**
     * Codes 0–2 form the first charge, release and cancel set, and codes 3–5 form the second;
     * decoding accepts any int, so a receiver has to compare the value against these constants
     * itself.
     */
    public static final int START_CHARGING = 0;
    public static final int RELEASE = 1;
    public static final int CANCEL = 2;
    public static final int START_SECOND_CHARGING = 3;
    public static final int RELEASE_SECOND = 4;
    public static final int CANCEL_SECOND = 5;

    public static final Type<SkySpearSkillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "sky_spear_skill"));

    /**
     * VAR_INT writes the codes 0–5 in one byte each, and the record's canonical constructor
     * rebuilds the payload on decode.
     */
    public static final StreamCodec<FriendlyByteBuf, SkySpearSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            SkySpearSkillPayload::action,
            SkySpearSkillPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
