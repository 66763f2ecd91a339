// Stand-in for net.minecraft.client.gui.screens.Screen: a titled screen the client can open and close.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is opened. */
    public void init(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Called when the screen is replaced or closed. */
    public void removed() {
    }
}
