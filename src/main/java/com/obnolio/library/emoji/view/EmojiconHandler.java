package com.obnolio.library.emoji.view;

import android.content.Context;
import android.text.Spannable;

/**
 * Puts an EmojiconSpan over each emoji that has a drawable named emoji_&lt;code point in hex&gt;.
 * Emoji without such a drawable are left to the system font.
 */
class EmojiconHandler {

    static void addEmojis(Context context, Spannable text, int emojiSize) {
        if (context == null || text == null) {
            return;
        }
        int index = 0;
        while (index < text.length()) {
            int codePoint = Character.codePointAt(text, index);
            int length = Character.charCount(codePoint);
            // emoji live in the symbol blocks (U+2000-U+2BFF) and above U+1F000
            if (codePoint >= 0x1F000 || (codePoint >= 0x2000 && codePoint < 0x2C00)) {
                int icon = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint),
                        "drawable", context.getPackageName());
                if (icon != 0) {
                    text.setSpan(new EmojiconSpan(context, icon, emojiSize), index, index + length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            index += length;
        }
    }
}
