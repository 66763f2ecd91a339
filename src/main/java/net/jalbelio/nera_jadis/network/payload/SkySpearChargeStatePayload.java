/*
 * Tells whether a player, given by entity id, is charging the sky spear. It encodes a VarInt id
 * followed by a boolean.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkySpearChargeStatePayload(int playerId, boolean charging) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkySpearChargeStatePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "sky_spear_charge_state")
    );

    /**
     * Encode writes playerId and then charging, and decode reads them in the same order before
     * calling the canonical constructor. Swapping the pairs would change the byte layout both ends
     * must share.
     */
    public static final StreamCodec<FriendlyByteBuf, SkySpearChargeStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SkySpearChargeStatePayload::playerId,
            ByteBufCodecs.BOOL, SkySpearChargeStatePayload::charging,
            SkySpearChargeStatePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
