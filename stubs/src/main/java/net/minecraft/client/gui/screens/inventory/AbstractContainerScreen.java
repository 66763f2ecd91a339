// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a screen showing a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;

    /**
     * Takes only the menu and title, unlike Minecraft's constructor, which also takes the player's
     * inventory.
     */
    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }
}
