/*
 * Span that draws a drawable resource as a square of the given pixel size. The drawable is loaded
 * from resources on the first request and kept for later draws.
 */
package com.obnolio.library.emoji.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/*package*/
class EmojiconSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;
    private Drawable drawable;


    public EmojiconSpan(Context context, int resourceId, int size) {
        super();
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        // A failed load is swallowed, which leaves drawable null so the next call tries again.
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(resourceId);
                drawable.setBounds(0, 0, size, size);
            } catch (Exception e) {
            }
        }
        return drawable;
    }

}
