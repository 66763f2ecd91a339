// Stand-in for com.mojang.brigadier.tree.CommandNode: one node of the command tree (literal or argument).
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandNode<S> {
    private final String name;
    /** Null for a literal node. */
    private final ArgumentType<?> argumentType;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> argumentType, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.argumentType = argumentType;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return argumentType == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public List<CommandNode<S>> getChildren() {
        return Collections.unmodifiableList(new ArrayList<>(children.values()));
    }

    public CommandNode<S> getChild(String childName) {
        return children.get(childName);
    }

    /** Adds a child; a second node with the same name merges its command and children into the first. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandChild : node.children.values()) {
            existing.addChild(grandChild);
        }
    }

    /** The value this node takes from a token: the literal itself, or the parsed argument. */
    public Object parse(String token) throws CommandSyntaxException {
        if (argumentType == null) {
            if (!name.equals(token)) {
                throw new CommandSyntaxException("Expected '" + name + "' but found '" + token + "'");
            }
            return token;
        }
        return argumentType.parse(token);
    }
}
