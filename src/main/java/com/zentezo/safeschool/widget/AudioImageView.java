/*
 * Switches an image view between a play icon and a frame animation for audio playback.
 * startPlayingAnim sets the animation drawable and starts it, and stopPlayingAnim stops whatever
 * animation is current before putting the play icon back, so the two are used as a pair.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.Logger;

public class AudioImageView extends ImageView {
    public AudioImageView(Context context) {
        this(context, null);
    }

    public AudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AudioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showPlayIcon() {
        this.setImageResource(R.drawable.ic_audio_play_p);
    }

    public void showPlayingAnim() {
        this.setImageResource(R.drawable.audio_playing_anim);
    }

    public void startPlayingAnim() {
        Logger.verbose(Logger.TAG, "startPlayingAnim()");
        showPlayingAnim();
        // The drawable is read after showPlayingAnim has replaced it, so only the newly set
        // resource is started, and only if it is an AnimationDrawable.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof AnimationDrawable) {
                Logger.verbose(Logger.TAG, "startPlayingAnim() anim begin");
                AnimationDrawable anim = (AnimationDrawable) drawable;
                anim.start();
            }
        }
    }

    public void stopPlayingAnim() {
        // The animation is stopped before showPlayIcon runs, because replacing the image first
        // would leave the running animation out of reach here.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) drawable;
                anim.stop();
            }
        }
        showPlayIcon();
    }

}
