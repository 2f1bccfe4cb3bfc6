// Stand-in for Brigadier's StringReader: the cursor over a typed command that the arguments read.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int          cursor;

    public StringReader(String string) { this.string = string; }

    public int getCursor()                { return cursor; }
    public void setCursor(int cursor)     { this.cursor = cursor; }
    public int getTotalLength()           { return string.length(); }
    public boolean canRead()              { return cursor < string.length(); }
    public char peek()                    { return string.charAt(cursor); }
    public void skip()                    { cursor++; }
    public String getRemaining()          { return string.substring(cursor); }

    /** Reads the characters Brigadier allows in an unquoted word. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) skip();
        return string.substring(start, cursor);
    }
}
