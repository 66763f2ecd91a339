// Stand-in for com.mojang.brigadier.arguments.StringArgumentType: a single-word string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            // Accepts Unicode letters and digits, where Brigadier's words allow only ASCII ones
            // plus _-.+.
            boolean allowed = Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+';
            if (!allowed) {
                throw new CommandSyntaxException("Invalid character '" + c + "' in word: " + token);
            }
        }
        return token;
    }
}
