/*
 * Text input that runs EmojiconHandler.addEmojis over its whole text on every change. The emoji
 * size comes from the Emojicon emojiconSize attribute, or from the current text size when the
 * attribute is absent. Paste from the context menu is intercepted: the registered listener is
 * told, and the paste itself is not performed.
 */
package com.obnolio.library.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zentezo.safeschool.R;

public class EmojiconEditText extends EditText {

    private int emojiconSize;
    private PasteListener pasteListener;

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconEditText(Context context) {
        super(context);
        emojiconSize = (int) getTextSize();
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize,
                                            getTextSize());
        a.recycle();
        // Setting the existing text again after the size is read makes the change callback process
        // it with that size.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                 int lengthAfter) {
        // The whole current text is handed over each time, not only the range given by start and
        // the two lengths.
        EmojiconHandler.addEmojis(getContext(), getText(), emojiconSize);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        // Returning true for paste without calling super means the clipboard text is never
        // inserted; only the listener reacts, if one is set.
        if (id == android.R.id.paste) {
            if (pasteListener != null) {
                pasteListener.onPaste();
            }
            consumed = true;
        } else {
            consumed = super.onTextContextMenuItem(id);
        }
        return consumed;
    }

    public void setPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    /**
     * Set emotion image scaled size
     */
    public void setEmojiconSize(int pixel) {
        // Only later text changes use the new size; text already shown is not reprocessed.
        emojiconSize = pixel;
    }

    public static interface PasteListener {
        public void onPaste();
    }
}
