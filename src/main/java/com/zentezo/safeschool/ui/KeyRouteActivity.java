/*
 * Forwards every key press to the activity that GlobalContext records as current, cast to
 * BaseActivity, and always reports the key as consumed.
 */
package com.zentezo.safeschool.ui;

import android.app.Activity;
import android.view.KeyEvent;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;

public class KeyRouteActivity extends Activity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ((BaseActivity) GlobalContext.getInstance().getCurrentActivity()).onKeyPressed(keyCode, event);
        return true;
    }
}
