// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder: builds a node matched by a fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public CommandNode<S> build() {
        // Builds a plain CommandNode with a null type, where Brigadier builds a
        // LiteralCommandNode.
        return withChildren(new CommandNode<>(literal, null, getRequirement(), getCommand()));
    }
}
