// Stand-in for net.minecraft.server.level.ServerPlayerGameMode: reads and changes a server player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return player.getGameType();
    }

    /** Sets the mode; gives false when it already was that mode. */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (player.getGameType() == gameType) {
            return false;
        }
        player.setGameType(gameType);
        return true;
    }
}
