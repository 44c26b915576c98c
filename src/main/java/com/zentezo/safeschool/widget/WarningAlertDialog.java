/*
 * A confirm-or-cancel dialog that passes the user's choice to a LifecycleCallback: confirm calls
 * onStart and cancel calls onStop, each after dismissing. The layout is inflated in the
 * constructor, but views are looked up and listeners bound in onCreate.
 */
package com.zentezo.safeschool.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.utils.DisplayUtils;

public class WarningAlertDialog extends AlertDialog implements View.OnClickListener {
    private Context context = null;
    private View contentView = null;

    private TextView warningContentText = null;
    private Button cancelButton = null;
    private Button confirmButton = null;
    private LifecycleCallback callback;
    public WarningAlertDialog(Context context,LifecycleCallback callback) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.warning_alert_view, null);
        this.callback=callback;
    }

    private void initViews() {
        warningContentText = (TextView) contentView
                .findViewById(R.id.warning_content);
        cancelButton = (Button) contentView// 取消按钮
                .findViewById(R.id.cancel_btn);
        confirmButton = (Button) contentView// 确认按钮
                .findViewById(R.id.confirm_btn);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id; dismissing before the callback lets the callback open
        // other UI over a closed dialog.
        if (v.getId() == cancelButton.getId()) {
            this.dismiss();
            callback.onStop();
        } else if (v.getId() == this.confirmButton.getId()) {
            this.dismiss();
            callback.onStart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(contentView);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is fixed at 300 dp converted to pixels; the height keeps the window's default.
        params.width = DisplayUtils.dpToPx(300.0F);
        this.getWindow().setAttributes(params);
        // initViews runs after setContentView, and bindListeners depends on the buttons it finds.
        initViews();
        bindListeners();
    }
}
