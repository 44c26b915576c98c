/*
 * Shows a 300dp-wide alert with a title, a message, cancel and confirm buttons and a close icon,
 * and passes the user's choice to a LifecycleCallback. The constructor inflates the layout, and
 * onCreate looks up the views and wires them, so the setters and hideCancelButton take effect only
 * once the dialog has been shown. Confirm leads to onStart, while both cancel and the close icon
 * lead to onStop. Each of them dismisses the dialog first.
 */
package com.zentezo.safeschool.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.utils.DisplayUtils;

public class CommonAlertDialog extends AlertDialog implements View.OnClickListener {

    private Context context = null;
    private View contentView = null;
    private TextView contentText = null;
    private TextView titleText = null;
    private Button cancelButton = null;
    private Button confirmButton = null;
    private ImageView closeIcon = null;
    private LifecycleCallback listener;

    public CommonAlertDialog(Context context, LifecycleCallback listener) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.common_alert_view, null);
        this.listener = listener;
    }

    private void findViews() {
        contentText = (TextView) contentView.findViewById(R.id.dialog_content);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        confirmButton = (Button) contentView.findViewById(R.id.confirm_btn);
        closeIcon = (ImageView) contentView.findViewById(R.id.close_iv);
        titleText = (TextView) contentView.findViewById(R.id.dialog_title);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * cancelButton is null until onCreate has run, so this must be called after show(). GONE also
     * removes the button's space from the layout.
     */
    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Each setter ignores null text and also ignores calls made before onCreate, while its view is
     * still null; nothing is kept to apply later.
     */
    public void setContent(String content) {
        if (null != contentText && null != content) {
            contentText.setText(content);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument picks this method, which writes
     * to the layout's own title view rather than the window title.
     */
    public void setTitle(String title) {
        if (null != titleText && null != title) {
            titleText.setText(title);
        }
    }

    public void setConfirmText(String confirm) {
        if (null != confirmButton && null != confirm) {
            confirmButton.setText(confirm);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == cancelButton.getId()) {
            dismiss();
            listener.onStop();
        } else if (view.getId() == confirmButton.getId()) {
            dismiss();
            listener.onStart();
        }else if (view.getId() == closeIcon.getId()) {
            dismiss();
            listener.onStop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtils.dpToPx(300.0F);
        getWindow().setAttributes(params);
        findViews();
        setListeners();
    }
}
