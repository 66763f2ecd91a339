/*
 * Carries one entity ID, written as a single VarInt, under the payload ID
 * nera_jadis:time_deprivation_ray_hit; type() returns the shared TYPE so the payload is paired
 * with STREAM_CODEC.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TimeDeprivationRayHitPayload(int entityId) implements CustomPacketPayload {
    public static final Type<TimeDeprivationRayHitPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "time_deprivation_ray_hit"));
    /**
     * The ID is only an int, so the receiver must resolve the entity itself; a negative value
     * costs five bytes as a VarInt.
     */
    public static final StreamCodec<FriendlyByteBuf, TimeDeprivationRayHitPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TimeDeprivationRayHitPayload::entityId,
            TimeDeprivationRayHitPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
