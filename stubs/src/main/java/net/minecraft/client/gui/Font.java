// Stand-in for net.minecraft.client.gui.Font: measures text with a fixed advance per character (no glyph data here).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Advance of one character in GUI pixels, shadow column included. */
    public static final int CHARACTER_ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHARACTER_ADVANCE;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }
}
