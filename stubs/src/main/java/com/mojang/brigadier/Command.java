// Stand-in for Brigadier's com.mojang.brigadier.Command (Brigadier cannot be had here): what a
// command node runs; the result is its number.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
