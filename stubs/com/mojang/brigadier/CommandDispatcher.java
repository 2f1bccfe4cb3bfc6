// Stand-in for Brigadier's CommandDispatcher: parses a typed command (without its slash) against the
// registered tree, runs the matching node's command and offers completions for a partly typed one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing here, unlike Brigadier, which returns the command node built from the
     * builder.
     */
    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        StringReader reader       = new StringReader(input);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Incorrect argument for command");
                reader.skip();
            }
            node = child(node, reader, context);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        return node.getCommand().run(context);
    }

    /** Completions for the last word typed, or for the rest of the line where a greedy argument reads it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context  = new CommandContext<>(source);
        StringReader reader        = new StringReader(input);
        ArgumentBuilder<S, ?> node = root;
        List<String> found         = new ArrayList<>();
        try {
            while (true) {
                int start = reader.getCursor();
                ArgumentBuilder<S, ?> next = reader.getRemaining().contains(" ") ? child(node, reader, context) : null;
                if (next == null || !reader.canRead()) {
                    for (ArgumentBuilder<S, ?> argument : node.getArguments()) {
                        found.addAll(argument.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                    }
                    break;
                }
                if (reader.peek() != ' ') break;
                reader.skip();
                node = next;
            }
        } catch (CommandSyntaxException e) {
            found.clear();
        }
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // Takes the first child that parses, whereas Brigadier tries every child and keeps the
        // best parse.
        for (ArgumentBuilder<S, ?> argument : node.getArguments()) {
            try {
                if (argument.parse(reader, context)) return argument;
            } catch (CommandSyntaxException e) {
                error = e;
            }
            reader.setCursor(start);
        }
        if (error != null) throw error;
        return null;
    }
}
