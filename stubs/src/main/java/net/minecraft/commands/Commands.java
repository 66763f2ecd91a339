// Stand-in for net.minecraft.commands.Commands: the server's command dispatcher and the node builders for it.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (leading slash optional); a bad line is reported to the source as a failure and gives 0. */
    public int performPrefixedCommand(CommandSourceStack source, String commandLine) {
        try {
            return dispatcher.execute(commandLine, source);
        } catch (CommandSyntaxException failure) {
            source.sendFailure(Component.literal(failure.getMessage()));
            return 0;
        }
    }
}
