package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obnolio.library.emoji.view.EmojiconEditText;

/**
 * Input field of the notice and topic screens: an EmojiconEditText whose paste goes to the
 * PasteListener (inherited from EmojiconEditText) instead of the platform.
 */
public class MSEditText extends EmojiconEditText {

	public MSEditText(Context context) {
		super(context);
	}

	public MSEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MSEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(PasteListener listener) {
		setPasteListener(listener);
	}
}
