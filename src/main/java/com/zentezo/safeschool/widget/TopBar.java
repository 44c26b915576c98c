/*
 * A title bar that inflates its own layout, looks up its child views and hands them out through
 * getters for callers to configure. setMode chooses which group of controls is visible.
 * onAttachedToWindow limits the title width from the widest side control. In the layout editor
 * only the two title views are looked up, so every other field stays null there.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;

public class TopBar extends RelativeLayout {

	private TextView title;
	private TextView titleAdditional;

	private Button actionBtn;
	private View tabSelectLayout;
	private Button leftBtn;
	private Button rightBtn;
	private TextView rightTextView;

	private ImageView rightBtnUnReadIv;

	private RadioButton tabLeft;
	private RadioButton tabRight;

	private ImageView tabLeftUnReadIv;
	private TextView tabLeftUnReadCount;
	private ImageView tabRightUnReadIv;
	private TextView tabRightUnReadCount;

	private View leftBtnLayout;
	private View rightBtnLayout;

	private View webBackLayout;
	private Button webBackBtn;
	private TextView webCloseBtn;

	/**
	 * Read once at construction from the display metrics, so the title limit is based on the full
	 * screen width and not on the bar's own width.
	 */
	private int screenWidth = 0;
    private int topBarMargin = 0;

	public TopBar(Context context) {
		this(context, null);
	}

	public TopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        topBarMargin = context.getResources().getDimensionPixelSize(R.dimen.top_bar_margin);
		li.inflate(R.layout.top, this);

		// 为了可in-place编辑
		title = (TextView) findViewById(R.id.title);
		titleAdditional = (TextView) findViewById(R.id.title_additional);
		// In the editor preview only the title views are bound; the other fields stay null.
		if (!isInEditMode()) {
			actionBtn = (Button) findViewById(R.id.action_list_btn);
			rightTextView = (TextView) findViewById(R.id.right_textview);
			rightBtnUnReadIv = (ImageView) findViewById(R.id.right_btn_unReadTopic_iv);
			leftBtn = (Button) findViewById(R.id.left_btn);
			rightBtn = (Button) findViewById(R.id.right_btn);
			tabSelectLayout = findViewById(R.id.tab_select_ll);
			tabLeft = (RadioButton) findViewById(R.id.title_left);
			tabRight = (RadioButton) findViewById(R.id.title_right);
			tabLeftUnReadCount = (TextView) findViewById(R.id.mNotifyCommentNum_l);
			tabRightUnReadCount = (TextView) findViewById(R.id.mNotifyCommentNum_r);
			tabLeftUnReadIv = (ImageView) findViewById(R.id.unReadTopic_iv_l);
			tabRightUnReadIv = (ImageView) findViewById(R.id.unReadTopic_iv_r);
			webBackLayout = findViewById(R.id.web_back_rlayout);
			webCloseBtn = (TextView) findViewById(R.id.web_close_btn);
			webBackBtn = (Button) findViewById(R.id.web_back_btn);

			leftBtnLayout = findViewById(R.id.left_btn_rlayout);
			rightBtnLayout = findViewById(R.id.right_btn_rlayout);
		} 
	}


	public Button getActionBtn() {
		return actionBtn;
	}

	public Button getLeftBtn() {
		return leftBtn;
	}

	public Button getRightBtn() {
		return rightBtn;
	}
	
    public ImageView getRightBtnunReadIv() {
		return rightBtnUnReadIv;
	}

	public TextView getRightTextBtn() {
		return rightTextView;
	}

	public RadioButton getTabLeft() {
		return tabLeft;
	}

	public TextView getTabLeftUnReadCount() {
		return tabLeftUnReadCount;
	}

	public ImageView getTabLeftUnReadIv() {
		return tabLeftUnReadIv;
	}

	public RadioButton getTabRight() {
		return tabRight;
	}

	public TextView getTabRightUnReadCount() {
		return tabRightUnReadCount;
	}

	public ImageView getTabRightUnReadIv() {
		return tabRightUnReadIv;
	}

	public TextView getTilte() {
		return title;
	}

	public Button getWebBackBtn() {
		return webBackBtn;
	}

	public TextView getWebCloseBtn() {
		return webCloseBtn;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// measure(0, 0) passes unspecified specs, so each side control reports its natural
			// width.
			leftBtnLayout.measure(0, 0);
			webBackLayout.measure(0, 0);
			titleAdditional.measure(0, 0);
			rightBtnLayout.measure(0, 0);
			int margin = Math.max(webBackLayout.getMeasuredWidth(),
					leftBtnLayout.getMeasuredWidth());
			int maxMargin = Math.max(margin, rightBtnLayout.getMeasuredWidth());
			// Twice the widest side is subtracted, keeping the title
			// centred. E.g. left 150, web back 120, right 200 on a 1080 px screen: margin 150,
			// maxMargin 200, giving 1080 − 200 − 200 = 680.
			int maxWidthAdditional = screenWidth
					- 2 * maxMargin;
			title.setMaxWidth(maxWidthAdditional);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 shows only the action button; 1 shows the left and right buttons; 2 shows only the web
	 * back group; 3 shows the left and right buttons plus the tab selector. Any other value
	 * changes nothing.
	 */
	public void setMode(int amode) {
		if (amode == 0) {
			actionBtn.setVisibility(View.VISIBLE);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			webBackLayout.setVisibility(View.GONE);
			tabSelectLayout.setVisibility(View.GONE);
		} else if (amode == 1) {
			actionBtn.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			webBackLayout.setVisibility(View.GONE);
			tabSelectLayout.setVisibility(View.GONE);
		} else if (amode == 2) {
			actionBtn.setVisibility(View.GONE);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			webBackLayout.setVisibility(View.VISIBLE);
			tabSelectLayout.setVisibility(View.GONE);
		} else if (amode == 3) {
			actionBtn.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			webBackLayout.setVisibility(View.GONE);
			tabSelectLayout.setVisibility(View.VISIBLE);
		}
	}
}
