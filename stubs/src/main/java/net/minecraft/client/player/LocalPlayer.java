// Stand-in for net.minecraft.client.player.LocalPlayer: the player this client controls, with its movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Goes back to the own inventory menu and closes the open screen. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == this) {
            minecraft.setScreen(null);
        }
    }
}
