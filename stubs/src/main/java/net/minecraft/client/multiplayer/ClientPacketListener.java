// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: the client's side of its server connection.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class ClientPacketListener {
    private final GameProfile localGameProfile;

    public ClientPacketListener(GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }
}
