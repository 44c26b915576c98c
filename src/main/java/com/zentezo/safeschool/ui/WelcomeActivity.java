/*
 * Welcome screen that prepares an exit dialog, then at once opens the login screen and finishes.
 * The dialog's confirm button dismisses it and finishes the activity, its cancel button only
 * cancels it, and the back key shows it in place of the default handling.
 */
package com.zentezo.safeschool.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GenericDialog;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.utils.Logger;

public class WelcomeActivity extends BaseActivity {

	private GenericDialog exitDialog;
	private TextView textView;
	
	/**
	 * Finishing after starting login removes this screen from the back stack.
	 */
	private void openLogin() {
		startActivityWithAnim(LoginActivity.class);
		finish();
	}
	
	private void createExitDialog(){
		
		 exitDialog = GenericDialog.createGenericDialog(
				  WelcomeActivity.this,
				  "提示",
				  "１、更新内容\n" +
				  " 2、更新内容\n" +
				  " 3、更新内容\n" +
				  " 4、更新内容\n" +
				  " 5、更新内容\n",
				  "确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				},	  "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				  });
	}

	@Override
	protected void initViews() {
		textView = (TextView)findViewById(R.id.tv);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.trace("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		
		// initViews looks up a view by id, so it must follow setContentView.
		initViews();
		loadData();
		
		// Built before openLogin so that exitDialog is set before any back key reaches onKeyDown.
		createExitDialog();
		
		openLogin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog.show();
			done = true;
		} else
			done = super.onKeyDown(keyCode, event);
		return done;
	}
}
