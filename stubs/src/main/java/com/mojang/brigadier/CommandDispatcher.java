// Stand-in for com.mojang.brigadier.CommandDispatcher: the command tree; runs a typed command line against it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Runs a command line (with or without the leading slash): words are split on spaces, each word must match
     * a literal child or parse as an argument child the source may use; the last matched node's command runs.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        List<String> tokens = new ArrayList<>();
        for (String token : line.trim().split("\\s+")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        if (tokens.isEmpty()) {
            throw new CommandSyntaxException("Empty command");
        }

        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> current = root;
        for (String token : tokens) {
            current = matchChild(current, token, source, arguments);
        }
        if (current.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + line);
        }
        return current.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> matchChild(CommandNode<S> parent, String token, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        // Literals win over arguments, as a typed word equal to a literal means that literal.
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.isLiteral() && child.getName().equals(token)) {
                requireUsable(child, source);
                return child;
            }
        }
        CommandSyntaxException lastFailure = null;
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.isLiteral() || !child.canUse(source)) {
                continue;
            }
            try {
                arguments.put(child.getName(), child.parse(token));
                return child;
            } catch (CommandSyntaxException failure) {
                lastFailure = failure;
            }
        }
        if (lastFailure != null) {
            throw lastFailure;
        }
        throw new CommandSyntaxException("Unknown or incomplete command at '" + token + "'");
    }

    private void requireUsable(CommandNode<S> node, S source) throws CommandSyntaxException {
        if (!node.canUse(source)) {
            throw new CommandSyntaxException("Unknown or incomplete command at '" + node.getName() + "'");
        }
    }
}
