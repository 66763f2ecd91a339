// Stand-in for net.minecraft.client.gui.GuiGraphics: keeps a log of the text, textures and fills it is asked to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<DrawCall> drawCalls = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Draws text; returns the x just past it. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? "" : text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        String shown = text == null ? "" : text;
        drawCalls.add(new DrawCall(Kind.TEXT, shown, null, x, y, font.width(shown), font.lineHeight, color));
        return x + font.width(shown) + (dropShadow ? 1 : 0);
    }

    /** Draws a width x height region of a textureWidth x textureHeight texture starting at (u, v). */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Draws a uWidth x vHeight region at (u, v) of the texture, stretched to width x height on screen. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        String region = "uv=" + (int) u + "," + (int) v + " " + uWidth + "x" + vHeight
            + " of " + textureWidth + "x" + textureHeight;
        drawCalls.add(new DrawCall(Kind.TEXTURE, region, texture, x, y, width, height, 0xFFFFFFFF));
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int left = Math.min(minX, maxX);
        int top = Math.min(minY, maxY);
        drawCalls.add(new DrawCall(Kind.FILL, "", null, left, top,
            Math.abs(maxX - minX), Math.abs(maxY - minY), color));
    }

    public List<DrawCall> getDrawCalls() {
        return Collections.unmodifiableList(drawCalls);
    }

    /** The text drawn so far, in order. */
    public List<String> getDrawnText() {
        return drawCalls.stream().filter(call -> call.kind() == Kind.TEXT).map(DrawCall::detail).toList();
    }

    /** The textures drawn so far, in order. */
    public List<ResourceLocation> getDrawnTextures() {
        return drawCalls.stream().filter(call -> call.kind() == Kind.TEXTURE).map(DrawCall::texture).toList();
    }

    /** What was drawn. */
    public enum Kind {
        TEXT,
        TEXTURE,
        FILL
    }

    /** One drawing request: text (detail is the string), texture (detail is the region) or fill. */
    public record DrawCall(Kind kind, String detail, ResourceLocation texture, int x, int y, int width, int height,
                           int color) {
        @Override
        public String toString() {
            return switch (kind) {
                case TEXT -> "text \"" + detail + "\" at " + x + "," + y + " color " + String.format("%08X", color);
                case TEXTURE -> "texture " + texture + " at " + x + "," + y + " size " + width + "x" + height + " " + detail;
                case FILL -> "fill " + x + "," + y + " " + width + "x" + height + " color " + String.format("%08X", color);
            };
        }
    }
}
