// Stand-in for com.mojang.brigadier.arguments.ArgumentType: turns one token of a command line into a typed value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
