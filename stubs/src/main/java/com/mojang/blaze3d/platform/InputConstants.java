// Stand-in for com.mojang.blaze3d.platform.InputConstants: input kinds and key lookups used by key mappings.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    /** The kind of input a key code belongs to. */
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        /** The key of this kind with the given code. */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** One physical key: its kind and code. */
    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
