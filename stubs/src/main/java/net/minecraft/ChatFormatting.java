// Stand-in for net.minecraft.ChatFormatting: the named text colours the mod styles text with.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    DARK_PURPLE(0xAA00AA),
    WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** RGB colour of this formatting. */
    public Integer getColor() {
        return color;
    }
}
