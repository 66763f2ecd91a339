// Stand-in for net.minecraft.network.FriendlyByteBuf: a netty ByteBuf wrapper with var-int/var-long/UTF-8 helpers.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        int remaining = value;
        while ((remaining & ~0x7F) != 0) {
            source.writeByte((remaining & 0x7F) | 0x80);
            remaining >>>= 7;
        }
        source.writeByte(remaining);
        return this;
    }

    public int readVarInt() {
        int result = 0;
        int shift = 0;
        byte current;
        do {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            current = source.readByte();
            result |= (current & 0x7F) << shift;
            shift += 7;
        } while ((current & 0x80) != 0);
        return result;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        long remaining = value;
        while ((remaining & ~0x7FL) != 0L) {
            source.writeByte((int) ((remaining & 0x7FL) | 0x80L));
            remaining >>>= 7;
        }
        source.writeByte((int) remaining);
        return this;
    }

    public long readVarLong() {
        long result = 0L;
        int shift = 0;
        byte current;
        do {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            current = source.readByte();
            result |= (long) (current & 0x7F) << shift;
            shift += 7;
        } while ((current & 0x80) != 0);
        return result;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** Writes a var-int byte length followed by the UTF-8 bytes. */
    public FriendlyByteBuf writeUtf(String value) {
        // Any length is written here; Minecraft's writeUtf throws for strings over 32767
        // characters.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        // Only a negative length or one past the readable bytes is refused; Minecraft's readUtf
        // also refuses text over 32767 characters.
        int length = readVarInt();
        if (length < 0 || length > source.readableBytes()) {
            throw new IllegalStateException("Bad string length " + length);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
