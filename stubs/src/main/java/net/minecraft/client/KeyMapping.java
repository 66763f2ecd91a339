// Stand-in for net.minecraft.client.KeyMapping: a named key binding with down state and a count of clicks not yet consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.category = category;
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Sets the held state; going from up to down counts one click. */
    public void setDown(boolean down) {
        if (down && !isDown) {
            clickCount++;
        }
        isDown = down;
    }

    public boolean isDown() {
        return isDown;
    }

    /** Takes one pending click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return defaultKey;
    }

    @Override
    public String toString() {
        return "KeyMapping[" + name + "]";
    }
}
