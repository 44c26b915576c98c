/*
 * Shows a loading dialog with a text message; setMessage changes the text while it is showing, and
 * dismiss does nothing unless the dialog is showing.
 */
package com.zentezo.safeschool.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.GenericDialog;

public class LoadingDialog extends GenericDialog {
	private String message;
	private TextView loadingMessageView;

	public LoadingDialog(Context context,String message) {
		super(context);
		this.message = message;
		// Views are bound in the constructor, so setMessage works even before show.
		bindViews();
	}

	private void bindViews(){
		this.setContentView(R.layout.common_load_data);
		loadingMessageView = (TextView) this.findViewById(R.id.login_monitor_tv);
		loadingMessageView.setText(this.message);
	}

	public void setMessage(String message) {
		this.message = message;
		loadingMessageView.setText(this.message);
	}

	@Override
	public void dismiss() {
		if (isShowing())
			super.dismiss();
	}

}
