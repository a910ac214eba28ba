// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (Brigadier cannot be had here):
// parses a command word by word down the tree of registered nodes, skipping nodes the source may
// not use, and runs the last node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input.trim().split(" +"), source, arguments);
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** The completions for the last, unfinished word of the input. */
    @SuppressWarnings("unchecked")
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        int split = input.lastIndexOf(' ');
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = split < 0 ? null : walk(input.substring(0, split).trim().split(" +"), source, arguments);
        String partial = input.substring(split + 1);
        List<String> suggestions = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : split < 0 ? roots : node == null ? List.<ArgumentBuilder<S, ?>>of() : node.children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.literal.startsWith(partial)) {
                suggestions.add(literal.literal);
            } else if (child instanceof RequiredArgumentBuilder<?, ?> && ((RequiredArgumentBuilder<S, ?>) child).suggestionsProvider != null) {
                suggestions.addAll(((RequiredArgumentBuilder<S, ?>) child).suggestionsProvider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder()).join().getList());
            }
        }
        return suggestions;
    }

    /**
     * Each argument node takes exactly one space-split word, the first usable one wins, and its
     * parse error is thrown at once. Brigadier instead reads the input with a StringReader and
     * tries every matching branch.
     */
    private ArgumentBuilder<S, ?> walk(String[] words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            node = match(children, word, source, arguments);
            if (node == null) {
                return null;
            }
            children = node.children;
        }
        return node;
    }

    /** A literal that equals the word wins; otherwise the first argument node parses it. */
    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> children, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.requirement.test(source) && child instanceof LiteralArgumentBuilder<?> literal && literal.literal.equals(word)) {
                return child;
            }
        }
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.requirement.test(source) && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                arguments.put(argument.name, argument.type.parse(word));
                return child;
            }
        }
        return null;
    }
}
