// Stand-in for net.minecraft.commands.CommandSourceStack: who runs a command (server console or a player), with permission level and feedback.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;
    private final List<Feedback> feedback = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String textName) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    /** A line of command output; failure lines are errors. */
    public record Feedback(Component message, boolean failure) {
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** Success output: kept as feedback and shown to the player running the command. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        feedback.add(new Feedback(text, false));
        if (player != null) {
            player.sendSystemMessage(text);
        }
    }

    /** Error output: kept as feedback and shown to the player running the command. */
    public void sendFailure(Component message) {
        feedback.add(new Feedback(message, true));
        if (player != null) {
            player.sendSystemMessage(message);
        }
    }
}
