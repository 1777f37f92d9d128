/* Stand-in for the emojicon library's Emojicon: one emoji, as text. */
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public String toString() {
        return emoji;
    }
}
