// Stand-in for net.minecraft.nbt.NbtIo: reads gzip-compressed binary NBT (as in structure .nbt files).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    private static final int TAG_END = 0;
    private static final int TAG_BYTE = 1;
    private static final int TAG_SHORT = 2;
    private static final int TAG_INT = 3;
    private static final int TAG_LONG = 4;
    private static final int TAG_FLOAT = 5;
    private static final int TAG_DOUBLE = 6;
    private static final int TAG_BYTE_ARRAY = 7;
    private static final int TAG_STRING = 8;
    private static final int TAG_LIST = 9;
    private static final int TAG_COMPOUND = 10;
    private static final int TAG_INT_ARRAY = 11;
    private static final int TAG_LONG_ARRAY = 12;

    private NbtIo() {
    }

    /** Reads a gzip stream holding one named root compound. */
    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        // The gzip and data streams are left open here; Minecraft's readCompressed reads inside
        // try-with-resources and so closes the stream it is given.
        DataInputStream input = new DataInputStream(new GZIPInputStream(stream));
        int type = input.readUnsignedByte();
        if (type != TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound, was type " + type);
        }
        input.readUTF();
        return readCompound(input);
    }

    /**
     * Nothing limits nesting depth or total bytes here; Minecraft counts reads against an
     * NbtAccounter and rejects nesting deeper than 512.
     */
    private static CompoundTag readCompound(DataInput input) throws IOException {
        CompoundTag tag = new CompoundTag();
        while (true) {
            int type = input.readUnsignedByte();
            if (type == TAG_END) {
                return tag;
            }
            String name = input.readUTF();
            tag.putValue(name, readPayload(input, type));
        }
    }

    private static Object readPayload(DataInput input, int type) throws IOException {
        switch (type) {
            case TAG_BYTE:
                return input.readByte();
            case TAG_SHORT:
                return input.readShort();
            case TAG_INT:
                return input.readInt();
            case TAG_LONG:
                return input.readLong();
            case TAG_FLOAT:
                return input.readFloat();
            case TAG_DOUBLE:
                return input.readDouble();
            case TAG_BYTE_ARRAY: {
                byte[] bytes = new byte[input.readInt()];
                input.readFully(bytes);
                return bytes;
            }
            case TAG_STRING:
                return input.readUTF();
            case TAG_LIST: {
                int elementType = input.readUnsignedByte();
                int length = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) {
                    list.addValue(readPayload(input, elementType));
                }
                return list;
            }
            case TAG_COMPOUND:
                return readCompound(input);
            case TAG_INT_ARRAY: {
                int[] ints = new int[input.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = input.readInt();
                }
                return ints;
            }
            case TAG_LONG_ARRAY: {
                long[] longs = new long[input.readInt()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = input.readLong();
                }
                return longs;
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
