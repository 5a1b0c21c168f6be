// Stand-in for Brigadier's CommandDispatcher: a command tree that runs and completes space-separated command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public CommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Brigadier parses into ParseResults first and follows redirects and forks; this stub walks
     * the tree and runs the last node's command in one pass, with no redirects.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                expectSpace(reader);
            }
            node = step(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // Completes the last word: matching literal children, plus the suggestion providers of argument children.
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's getCompletionSuggestions takes ParseResults; this stub takes the raw line
        // and re-walks it.
        int start = input.lastIndexOf(' ') + 1;
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        try {
            while (true) {
                if (node != root) {
                    expectSpace(reader);
                }
                if (reader.getCursor() >= start) {
                    break;
                }
                node = step(node, reader, source, arguments);
            }
            SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    if (argument.getCustomSuggestions() != null) {
                        parts.add(argument.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start)));
                    }
                } else if (child.getName().startsWith(literals.getRemaining())) {
                    literals.suggest(child.getName());
                }
            }
            parts.add(literals.buildFuture());
        } catch (CommandSyntaxException e) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }
        // Suggestions keep tree order with duplicates dropped, whereas Brigadier's Suggestions
        // sort their texts without regard to case.
        return CompletableFuture.allOf(parts.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            Set<String> all = new LinkedHashSet<>();
            for (CompletableFuture<Suggestions> part : parts) {
                all.addAll(part.join().getList());
            }
            return new Suggestions(new ArrayList<>(all));
        });
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor());
        }
        reader.skip();
    }

    // Moves one word down the tree: an exactly matching literal first, else the first argument that parses.
    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(source) && child.getName().equals(word)) {
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                reader.setCursor(start);
                try {
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                    return argument;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown command at position " + start + ": " + word);
    }
}
