// Stand-in for net.minecraft.network.chat.Style: the colour of a piece of text (null = inherit).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final ChatFormatting color;

    private Style(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public Style applyFormat(ChatFormatting formatting) {
        // Even BOLD becomes the colour here; Minecraft sets such formats as flags.
        return new Style(formatting);
    }

    public boolean isEmpty() {
        return color == null;
    }

    @Override
    public String toString() {
        return color == null ? "" : color.name().toLowerCase(java.util.Locale.ROOT);
    }
}
