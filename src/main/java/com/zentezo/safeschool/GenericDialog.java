/*
 * Custom dialog with an optional title, an optional message and up to three buttons. The static
 * factory builds a new instance, hides the header when both title and message are null and the
 * footer when no button has both text and a listener, and then fills in the visible parts. A
 * button appears only when both its text and its listener are given. One onClick routes all three
 * buttons to their DialogInterface.OnClickListener with index 0, 1 or 2, and the dialog is not
 * dismissed automatically.
 */
package com.zentezo.safeschool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GenericDialog extends Dialog implements View.OnClickListener {

	/**
	 * Overwritten by every factory call, so it refers to the most recently created dialog.
	 */
	private static GenericDialog sharedInstance;
	private LinearLayout rootLayout;// 根布局

	private LinearLayout topLayout;// 上部部局：包括标题，占位线，和内容

	private LinearLayout titleLayout;// 标题布局
	private TextView titleView;// 标题文本

	private LinearLayout contentLayout;
	private TextView messageView;// 内容
	private View titleLine;
	private LinearLayout bottomLayout;// 底部布局
	private Button firstButton;// 按钮1
	private Button secondButton;// 按钮2
	private Button thirdButton;// 按钮3

	private OnClickListener firstListener;// 按钮1点击监听
	private OnClickListener secondListener;// 按钮2点击监听
	private OnClickListener thirdListener;// 按钮3点击监听

	private Context context;// 上下文

	/**
	 * Views must be bound after setContentView, because findViewById searches the content view.
	 * Outside touches do not cancel this dialog, but the factory switches that to true.
	 */
	public GenericDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
		setContentView(R.layout.common_dialog_generic);
		bindViews();
		bindListeners();
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public static GenericDialog createGenericDialog(Context context, String title, String message, String button1Text,
			OnClickListener listener1, String button2Text, OnClickListener listener2) {
		// Passes null for the third button, which keeps it hidden.
		return createGenericDialog(context, title, message, button1Text, listener1, button2Text, listener2, null, null);
	}

	public static GenericDialog createGenericDialog(Context context, String title, String message, String button1Text,
			OnClickListener listener1, String button2Text, OnClickListener listener2, String button3Text,
			OnClickListener listener3) {

		sharedInstance = new GenericDialog(context);
		//设置头部可见性
		boolean flag1 = sharedInstance.setHeaderVisibility(title, message);
		// When the header is visible, each part is set separately. For example, a null title with
		// message "x" shows the top area, hides the title row and shows the message.
		if(flag1){
			sharedInstance.setTitleText(title);
			sharedInstance.setMessageText(message);
		}
		//设置按钮可见性
		boolean flag2 = sharedInstance.setButtonsVisibility(button1Text, listener1, button2Text, listener2, button3Text, listener3);	
		// When no button is usable, the per-button setters are skipped and the footer is already
		// gone.
		if(flag2){
			sharedInstance.setFirstButton(button1Text, listener1);
			sharedInstance.setSecondButton(button2Text, listener2);
			sharedInstance.setThirdButton(button3Text, listener3);
		}

		sharedInstance.setCancelable(true);
		sharedInstance.setCanceledOnTouchOutside(true);
		return sharedInstance;

	}

	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);

		topLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);

		titleLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
		titleView = (TextView) findViewById(R.id.dialog_generic_htv_title);
		//标题下面横线
		titleLine = findViewById(R.id.dialog_generic_view_titleline);

		contentLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
		messageView = (TextView) findViewById(R.id.dialog_generic_htv_message);

		bottomLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
		firstButton = (Button) findViewById(R.id.dialog_generic_btn_button1);
		secondButton = (Button) findViewById(R.id.dialog_generic_btn_button2);
		thirdButton = (Button) findViewById(R.id.dialog_generic_btn_button3);
		
		rootLayout.setVisibility(View.VISIBLE);
		setTitleLineVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
	}
	/**
	 * 标题横线可见性
	 */
	public void setTitleLineVisibility(int visible) {
		titleLine.setVisibility(visible);
	}
	public void setTitleText(String titleText) {
		if (titleText != null) {
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setText(titleText);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

	}

	public void setFirstButton(String buttonText, OnClickListener listener) {
		// The listener is stored only when the button becomes visible. Hiding the button does not
		// clear a listener stored earlier.
		if (buttonText != null && listener != null) {
			bottomLayout.setVisibility(View.VISIBLE);
			firstButton.setVisibility(View.VISIBLE);
			firstButton.setText(buttonText);
			this.firstListener = listener;
		} else {
			firstButton.setVisibility(View.GONE);
		}
	}
	/**
	 * 按钮全不可见时，底部布局不可见
	 * @param button1Text
	 * @param listener1
	 * @param button2Text
	 * @param listener2
	 * @param button3Text
	 * @param listener3
	 * @return 用于是否再设置按钮文本等
	 */
	public boolean setButtonsVisibility(String button1Text, OnClickListener listener1, String button2Text,
			OnClickListener listener2, String button3Text, OnClickListener listener3) {
		// One complete text-and-listener pair is enough to show the footer. For example, ("OK",
		// l1, "Cancel", null, null, null) returns true, and the second button is later hidden by
		// setSecondButton.
		if ((button1Text != null && listener1 != null) || (button2Text != null && listener2 != null)
				|| (button3Text != null && listener3 != null)){
			//有一个按钮可用时底部布局可见
			bottomLayout.setVisibility(View.VISIBLE);
			System.out.println("botton都可以看见了");
			return true;
		} else {
			bottomLayout.setVisibility(View.GONE);
			return false;
		}
	}
	/**
	 * 当标题和内容全不可见时，顶部布局不可见
	 * @param titleText
	 * @param contentText
	 * @return 用于是否再设置标题文本或内容文本等
	 */
	public boolean setHeaderVisibility(String titleText, String contentText) {
		//标题或内容有一个不为空时顶部布局可见
		boolean flag = false;
		// Only when both texts are null is the whole top area hidden and false returned.
		if (titleText == null && contentText == null) {
			topLayout.setVisibility(View.GONE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
			flag= true;
			System.out.println("头部可以看见了");
		}
		return flag;

	}
	public void setMessageText(String contentText) {
		if (contentText != null) {
			contentLayout.setVisibility(View.VISIBLE);
			messageView.setText(contentText);
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}
	public void setSecondButton(String buttonText, OnClickListener listener) {
		if (buttonText != null && listener != null) {
			bottomLayout.setVisibility(View.VISIBLE);
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setText(buttonText);
			this.secondListener = listener;
		} else {
			secondButton.setVisibility(View.GONE);
		}

	}

	public void setThirdButton(String buttonText, OnClickListener listener) {
		if (buttonText != null && listener != null) {
			bottomLayout.setVisibility(View.VISIBLE);
			thirdButton.setVisibility(View.VISIBLE);
			thirdButton.setText(buttonText);
			this.thirdListener = listener;
		} else {
			thirdButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// A button whose listener was never set does nothing. A listener that should close the
		// dialog must call dismiss itself.
		switch (v.getId()) {
		case R.id.dialog_generic_btn_button1:
			if (firstListener != null) {
				firstListener.onClick(this, 0);
			}
			break;
		case R.id.dialog_generic_btn_button2:
			if (secondListener != null) {
				secondListener.onClick(this, 1);
			}
			break;
		case R.id.dialog_generic_btn_button3:
			if (thirdListener != null) {
				thirdListener.onClick(this, 2);
			}
			break;
		default:
			break;
		}
	}

}
