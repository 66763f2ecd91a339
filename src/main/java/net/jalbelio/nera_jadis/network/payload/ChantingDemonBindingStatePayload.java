/*
 * Pairs a player entity id with an on/off flag for binding as a custom payload identified by the
 * chanting_demon_binding_state location.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChantingDemonBindingStatePayload(int playerEntityId, boolean active) implements CustomPacketPayload {
    public static final Type<ChantingDemonBindingStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "chanting_demon_binding_state"));
    /**
     * The bytes are laid out in the order listed: the VarInt id, then one boolean byte. Decoding
     * passes them back to the canonical constructor in that order, so reordering these pairs
     * changes the layout that both sides must share.
     */
    public static final StreamCodec<FriendlyByteBuf, ChantingDemonBindingStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ChantingDemonBindingStatePayload::playerEntityId,
            ByteBufCodecs.BOOL, ChantingDemonBindingStatePayload::active,
            ChantingDemonBindingStatePayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
