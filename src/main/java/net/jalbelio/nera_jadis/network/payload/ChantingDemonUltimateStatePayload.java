/*
 * Sends a player entity id, an ultimate phase and a duration in ticks as three VarInts, in that
 * order.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChantingDemonUltimateStatePayload(int playerEntityId, int phase, int durationTicks) implements CustomPacketPayload {
    /**
     * The phase field is meant to hold one of these three codes, with NONE (0) as the idle state.
     * The codec itself passes any int through unchanged.
     */
    public static final int NONE = 0;
    public static final int EMPOWERED = 1;
    public static final int BERSERK = 2;
    public static final Type<ChantingDemonUltimateStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "chanting_demon_ultimate_state"));
    /**
     * Fields are encoded and decoded in exactly this order. A negative durationTicks is still
     * valid as a VarInt, but it takes the full five bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, ChantingDemonUltimateStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ChantingDemonUltimateStatePayload::playerEntityId,
            ByteBufCodecs.VAR_INT, ChantingDemonUltimateStatePayload::phase,
            ByteBufCodecs.VAR_INT, ChantingDemonUltimateStatePayload::durationTicks,
            ChantingDemonUltimateStatePayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
