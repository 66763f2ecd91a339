// Stand-in for net.minecraft.client.player.AbstractClientPlayer: a player as seen on the client, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    /** The skin a player has until the host gives it one. */
    public static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
        ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), null, PlayerSkin.Model.WIDE);

    public final ClientLevel clientLevel;
    private PlayerSkin skin = DEFAULT_SKIN;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.clientLevel = level;
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
