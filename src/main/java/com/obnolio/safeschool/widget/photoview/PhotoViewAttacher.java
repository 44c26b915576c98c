package com.obnolio.safeschool.widget.photoview;

import android.view.View;

/**
 * Callbacks of {@link PhotoView}.
 */
public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    public interface OnPhotoTapListener {
        /**
         * A single tap on the picture; x and y are fractions (0..1) of the shown picture's width
         * and height.
         */
        void onPhotoTap(View view, float x, float y);
    }
}
