// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    // Reads up to the next space or the end.
    public String readUnquotedString() {
        int start = cursor;
        // Stops only at a space or the end, while Brigadier also stops at any character outside
        // 0-9, A-Z, a-z, _, -, . and +.
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    // Reads "..." with \" and \\ escapes; the cursor must be on the opening quote.
    public String readQuotedString() throws CommandSyntaxException {
        int start = cursor;
        skip();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\') {
                if (!canRead() || (peek() != '"' && peek() != '\\')) {
                    throw new CommandSyntaxException("Invalid escape sequence at position " + (cursor - 1));
                }
                result.append(string.charAt(cursor++));
            } else if (c == '"') {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string at position " + start);
    }
}
