// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException: a command line that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
