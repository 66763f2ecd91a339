// Stand-in for net.minecraft.network.codec.ByteBufCodecs: the basic value codecs over a FriendlyByteBuf.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Typed on FriendlyByteBuf, where Minecraft's basic codecs take a plain ByteBuf.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL =
            StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 =
            StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);

    private ByteBufCodecs() {}
}
