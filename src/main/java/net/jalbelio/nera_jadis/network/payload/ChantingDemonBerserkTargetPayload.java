/*
 * Wraps one entity id, meant as a berserk target, in a custom payload whose codec writes and reads
 * it as a single VarInt. The id is a plain number, and nothing here checks that it names a living
 * entity. Looking it up is up to the code that handles the payload.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChantingDemonBerserkTargetPayload(int targetEntityId) implements CustomPacketPayload {
    public static final Type<ChantingDemonBerserkTargetPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "chanting_demon_berserk_target"));
    public static final StreamCodec<FriendlyByteBuf, ChantingDemonBerserkTargetPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ChantingDemonBerserkTargetPayload::targetEntityId,
            ChantingDemonBerserkTargetPayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
