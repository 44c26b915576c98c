/*
 * Pages through emoji groups, one grid per group. instantiateItem inflates a grid bound to that
 * group's emoji array and adds it to the pager, and destroyItem removes it. The adapter also
 * serves as every grid's item click listener, forwarding the tapped emoji to the listener given at
 * construction.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zentezo.safeschool.R;
import com.obnolio.library.emoji.data.Emojicon;
import com.obnolio.library.emoji.view.EmojiconAdapter;

public class EmojiPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private LayoutInflater inflater;
    private Emojicon[][] emojiGroups;
    private OnEmojiSelectedListener listener;

    public EmojiPagerAdapter(Context context, Emojicon[][] emojiGroups, OnEmojiSelectedListener listener) {
        this.context = context;
        this.emojiGroups = emojiGroups;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * The object here is the page view returned by instantiateItem, so it can be removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // 返回表情页数量
        return emojiGroups.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.emojicon_grid, null);
        GridView gridview = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridview.setAdapter(new EmojiconAdapter(context, emojiGroups[position]));
        gridview.setOnItemClickListener(this);
        container.addView(view);
        return view;
    }

    /**
     * Pages are keyed by the view itself, so an identity check is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each grid's own adapter supplies the tapped item, so one listener serves all pages; with
        // a null listener taps are ignored.
        if (listener != null) {
            listener.onEmojiSelected((Emojicon) parent.getItemAtPosition(position));
        }
    }

    public interface OnEmojiSelectedListener {

        void onEmojiSelected(Emojicon emoji);
    }
}
