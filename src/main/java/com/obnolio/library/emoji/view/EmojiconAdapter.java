/*
 * Feeds an array of Emojicon items to a list or grid as emojicon_item rows. Recycled rows are
 * reused through a small holder, so each bind only sets the row's text to the item's emoji string.
 */
package com.obnolio.library.emoji.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.obnolio.library.emoji.data.Emojicon;

public class EmojiconAdapter extends ArrayAdapter<Emojicon> {

    public EmojiconAdapter(Context context, Emojicon[] emojicons) {
        super(context, R.layout.emojicon_item, emojicons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated without a parent and tagged with a holder. Recycled rows already
        // carry one, so getTag below returns a holder for any row built here.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_item,
                                       null);
            EmojiconViewHolder ev = new EmojiconViewHolder();
            ev.icon = (TextView) convertView.findViewById(R.id.emojicon_icon);
            convertView.setTag(ev);
        }
        Emojicon emojicon = getItem(position);
        EmojiconViewHolder holder = (EmojiconViewHolder) convertView.getTag();
        holder.icon.setText(emojicon.getEmoji());
        return convertView;
    }

    class EmojiconViewHolder {
        TextView icon;
    }
}
