/*
 * Holds four client key bindings in one shared category, bound by default to the Z, X, C and V
 * keys. Each constant is created once when the class loads and read from there by any code that
 * uses the bindings.
 */
package net.jalbelio.nera_jadis.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class JudgmentKeyMappings {
    /**
     * Category translation key shared by all four bindings, so they appear together in the
     * controls screen.
     */
    private static final String CATEGORY = "key.categories.nera_jadis";

    public static final KeyMapping ALL_CREATION_PUNISHMENT = new KeyMapping(
            "key.nera_jadis.special_skill_one",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            CATEGORY
    );

    public static final KeyMapping SANCTION_IMPACT = new KeyMapping(
            "key.nera_jadis.special_skill_two",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );

    public static final KeyMapping LIFE_ARBITRATION = new KeyMapping(
            "key.nera_jadis.special_skill_three",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            CATEGORY
    );

    public static final KeyMapping END_DIMENSION_JUDGMENT = new KeyMapping(
            "key.nera_jadis.ultimate_skill",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );

    /**
     * The private constructor keeps this a holder of constants that is never instantiated.
     */
    private JudgmentKeyMappings() {
    }
}
