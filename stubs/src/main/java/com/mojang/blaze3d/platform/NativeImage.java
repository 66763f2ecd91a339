// Stand-in for com.mojang.blaze3d.platform.NativeImage: an image held as an int[] of ABGR pixels (PNG via javax.imageio).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * The clear flag is ignored here, and the pixels always start zeroed; in Minecraft, clear set
     * to false leaves the native memory uninitialised.
     */
    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Decodes a PNG (or any format javax.imageio reads) into ABGR pixels. */
    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage decoded = ImageIO.read(input);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = decoded.getRGB(x, y);
                image.pixels[y * image.width + x] = argbToAbgr(argb);
            }
        }
        return image;
    }

    private static int argbToAbgr(int argb) {
        int alpha = argb >>> 24;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        return alpha << 24 | blue << 16 | green << 8 | red;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private void checkOpen() {
        if (pixels == null) {
            throw new IllegalStateException("Image is closed");
        }
    }

    private void checkBounds(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    /** The pixel as ABGR (alpha highest, red lowest). */
    public int getPixelRGBA(int x, int y) {
        checkOpen();
        checkBounds(x, y);
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        checkOpen();
        checkBounds(x, y);
        pixels[y * width + x] = abgr;
    }

    /** Copies the overlapping area of another image into this one. */
    public void copyFrom(NativeImage other) {
        checkOpen();
        other.checkOpen();
        int copyWidth = Math.min(width, other.width);
        int copyHeight = Math.min(height, other.height);
        for (int y = 0; y < copyHeight; y++) {
            System.arraycopy(other.pixels, y * other.width, pixels, y * width, copyWidth);
        }
    }

    public void fillRect(int x, int y, int rectWidth, int rectHeight, int abgr) {
        checkOpen();
        for (int row = y; row < y + rectHeight; row++) {
            for (int column = x; column < x + rectWidth; column++) {
                setPixelRGBA(column, row, abgr);
            }
        }
    }

    /** Copies a block to (x + offsetX, y + offsetY), optionally mirrored. */
    public void copyRect(int x, int y, int offsetX, int offsetY, int rectWidth, int rectHeight,
                         boolean mirrorX, boolean mirrorY) {
        checkOpen();
        int[] block = new int[rectWidth * rectHeight];
        for (int row = 0; row < rectHeight; row++) {
            for (int column = 0; column < rectWidth; column++) {
                block[row * rectWidth + column] = getPixelRGBA(x + column, y + row);
            }
        }
        for (int row = 0; row < rectHeight; row++) {
            for (int column = 0; column < rectWidth; column++) {
                int sourceColumn = mirrorX ? rectWidth - 1 - column : column;
                int sourceRow = mirrorY ? rectHeight - 1 - row : row;
                setPixelRGBA(x + offsetX + column, y + offsetY + row, block[sourceRow * rectWidth + sourceColumn]);
            }
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
