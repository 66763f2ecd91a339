// Stand-in for net.minecraft.client.Options: the vanilla key mappings, hideGui and the camera type.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MISC = "key.categories.misc";

    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, INVENTORY);
    public final KeyMapping keyUse = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE,
        GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE,
        GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE,
        GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GAMEPLAY);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, MISC);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

    /** Key mappings mods registered (RegisterKeyMappingsEvent), after the vanilla ones. */
    private final List<KeyMapping> modKeyMappings = new ArrayList<>();

    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * This stub's constructor takes no arguments and reads no saved settings, unlike Minecraft's
     * Options, which loads its options file when constructed.
     */
    public Options() {
        for (int slot = 0; slot < keyHotbarSlots.length; slot++) {
            keyHotbarSlots[slot] = new KeyMapping("key.hotbar." + (slot + 1), GLFW.GLFW_KEY_1 + slot, INVENTORY);
        }
    }

    /** Adds a mod's key mapping (once). */
    public void addKeyMapping(KeyMapping mapping) {
        if (!modKeyMappings.contains(mapping)) {
            modKeyMappings.add(mapping);
        }
    }

    /** Every key mapping: the vanilla ones, then the ones mods registered. */
    public List<KeyMapping> getKeyMappings() {
        // Each call here builds a new list, while Minecraft keeps every mapping in its keyMappings
        // array, where mod mappings are appended too.
        List<KeyMapping> all = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift,
            keySprint, keyInventory, keySwapOffhand, keyDrop, keyUse, keyAttack, keyPickItem, keyTogglePerspective));
        Collections.addAll(all, keyHotbarSlots);
        all.addAll(modKeyMappings);
        return all;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
