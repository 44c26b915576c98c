/*
 * Read-only text view that routes every setText through EmojiconHandler.addEmojis on a
 * SpannableStringBuilder copy. The emoji size is taken from the emojiconSize attribute, or from
 * the text size when no attributes are given.
 */
package com.obnolio.library.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zentezo.safeschool.R;

public class EmojiconTextView extends TextView {

    private int emojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            a.recycle();
        }
        // Any text set while the superclass constructor ran saw emojiconSize still at 0. Setting
        // the same text again applies the real size.
        setText(getText());
    }

    /**
     * Set the size of emotion image
     */
    public void setEmojiconSize(int size) {
        // Takes effect on the next setText only; the current text keeps its old size.
        emojiconSize = size;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Copying into a builder gives addEmojis a mutable Spannable and leaves the caller's
        // CharSequence as it was passed.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(getContext(), builder, emojiconSize);
        super.setText(builder, type);
    }
}
