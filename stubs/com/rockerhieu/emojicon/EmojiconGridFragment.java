/*
 * Stand-in for the emojicon library's EmojiconGridFragment: here it only holds the listener
 * interface; EmojiconsFragment builds the emoji grid itself and calls the host activity through it.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public final class EmojiconGridFragment {
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private EmojiconGridFragment() {
    }
}
