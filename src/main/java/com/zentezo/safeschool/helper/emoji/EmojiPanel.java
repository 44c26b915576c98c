/*
 * Wires an emoji picker view to an EmojiconEditText. Five tab views switch the pages of a
 * ViewPager, and each page shows one emoji group. A backspace view deletes characters, repeating
 * while held. setupViews must run on the inflated panel before use; it builds the adapter once and
 * reuses it on later calls. Emoji picked on a page arrive through onEmojiSelected and are inserted
 * at the text field's selection.
 */
package com.zentezo.safeschool.helper.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.EmojiPagerAdapter;
import com.obnolio.library.emoji.data.CarEmojis;
import com.obnolio.library.emoji.data.EmojiTable;
import com.obnolio.library.emoji.data.Emojicon;
import com.obnolio.library.emoji.data.NatureEmojis;
import com.obnolio.library.emoji.data.ObjectEmojis;
import com.obnolio.library.emoji.data.PeopleEmojis;
import com.obnolio.library.emoji.view.EmojiconEditText;

public class EmojiPanel implements EmojiPagerAdapter.OnEmojiSelectedListener {
	private EmojiPagerAdapter adapter;
	private ViewPager pager;

	/**
	 * Index of the highlighted tab, or -1 when none; TabPageListener keeps it in step with the
	 * pager.
	 */
	private int selectedTab = -1;
	private View[] tabs;
	private Context context;

	private EmojiconEditText editText;
	
	public EmojiPanel(Context context,  EmojiconEditText editText) {
		this.context = context;
		this.editText = editText;
	}

	public void deleteCharacter() {
		// Builds a soft-keyboard delete key-down so the field removes the character before the
		// cursor, as if typed.
		KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		editText.dispatchKeyEvent(event);
	}

	class TabPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Selecting the current page again does nothing.
			if (selectedTab != position) {
				switch (position) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						// The bounds check skips un-highlighting when selectedTab is the initial
						// -1.
						if (selectedTab >= 0 && selectedTab < tabs.length) {
							tabs[selectedTab].setSelected(false);
						}
						tabs[position].setSelected(true);
						selectedTab = position;
						break;
					default:
						break;
				}
			}
		}
	}

	public void setupViews(View view) {
		pager = (ViewPager) view.findViewById(R.id.emojis_pager);

		// Tab order must match the group order given to the adapter, since a tab's index is used
		// as its page index.
		tabs = new View[5];
		tabs[0] = view.findViewById(R.id.emojis_tab_0_people);
		tabs[1] = view.findViewById(R.id.emojis_tab_1_nature);
		tabs[2] = view.findViewById(R.id.emojis_tab_2_objects);
		tabs[3] = view.findViewById(R.id.emojis_tab_3_cars);
		tabs[4] = view.findViewById(R.id.emojis_tab_4_punctuation);
		
		// Built once; later setupViews calls reuse the same adapter and groups.
		if (adapter == null) {
			Emojicon[][] emojiGroups = new Emojicon[][] { PeopleEmojis.emojis, NatureEmojis.emojis,
					ObjectEmojis.emojis, CarEmojis.emojis, EmojiTable.emojis };
			adapter = new EmojiPagerAdapter(context, emojiGroups, this);
		}

		for (int index = 0; index < tabs.length; index++) {
			final int tabIndex = index;
			tabs[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pager.setCurrentItem(tabIndex);
				}
			});
		}
		
		pager.setAdapter(adapter);
		TabPageListener tabPageListener = new TabPageListener();
		pager.setOnPageChangeListener(tabPageListener);
		
		// mark the first tab as selected
		selectedTab = -1;
		// Resetting to -1 lets this call pass the same-page check. It is called directly because
		// setting the listener does not report the current page.
		tabPageListener.onPageSelected(0);
		
		View backspaceView = view.findViewById(R.id.emojis_backspace);
		// Deletes once on touch, then after 1000 ms, then every 50 ms while held.
		backspaceView.setOnTouchListener(new RepeatTouchListener(1000, 50, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				deleteCharacter();
			}
		}));
	}

	public void insertEmoji(EditText editText, Emojicon emoji) {
		if (editText == null || emoji == null) {
			return;
		}

		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// A negative start means no selection, so the emoji is appended at the end.
		if (start < 0) {
			editText.append(emoji.getEmoji());
		} else {
			// Replaces the selected range whichever way it was dragged; with a bare cursor, start
			// equals end and this just inserts.
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji(), 0,
					emoji.getEmoji().length());
		}
	}
	
	@Override
	public void onEmojiSelected(Emojicon emoji) {
		insertEmoji(this.editText, emoji);
	}
}
