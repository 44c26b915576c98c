/*
 * A simple title bar that inflates its layout into itself and keeps references to its title, back,
 * action, right-icon, right-text and web-close views. Callers change the bar through the returned
 * views and switch between three preset layouts with the mode methods.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;

/**
 * 简单的标题栏
 * 
 * 
 */
public class TopBarView extends RelativeLayout {

    /**
     * 最后一个Action，通常是“下一步”
     */
    private Button rightTextBtn;
    private View rlRightText;
    private TextView rightText;
    /**
     * 左边的Icon，一般用于通过图标跳转
     */
    private View leftActionLayout;
    /**
     * 后退按钮
     */
    private View leftBackLayout;

    /**
     * 右边的Icon，一般用于通过图标跳转
     */
    private ImageView rightBtnIv;

    /**
     * 当前Activity标题
     */
    private TextView titleView;
    
    private ImageView leftActionIv;;
    
    /**
     * webview 关闭按钮
     */
    private TextView webCloseBtn;

    /**
     * Both shorter constructors pass to the three-argument one with a default style of 0, so
     * inflation happens only once.
     */
    public TopBarView(Context context)
    {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into this RelativeLayout, so the findViewById calls
        // below search this view's own children.
        li.inflate(R.layout.top_bar, this);

        // 为了可in-place编辑
        titleView = (TextView) findViewById(R.id.mTitle);
        rlRightText = findViewById(R.id.mActionRightText);
        rightText = (TextView) findViewById(R.id.nextText);
        leftActionLayout = findViewById(R.id.mActionLeftRl);
        rightBtnIv = (ImageView) findViewById(R.id.mActionRightIv);
        leftBackLayout = findViewById(R.id.mBackRl);
        leftActionIv = (ImageView) findViewById(R.id.mActionLeftIv);
        webCloseBtn = (TextView) findViewById(R.id.web_close_btn);
        rightTextBtn = (Button) findViewById(R.id.mNextBtn);
    }
    
    /**
     * 仅显示左侧action按钮，隐藏返回按钮和右侧按钮
     */
    public void getActionLeftMode(){
    	// Each of the three mode methods hides the back layout and leaves rlRightText,
    	// rightTextBtn and webCloseBtn as they are; the back layout becomes visible again only
    	// through getLeftBtn().
    	leftBackLayout.setVisibility(GONE);
    	leftActionLayout.setVisibility(VISIBLE);
    	rightBtnIv.setVisibility(GONE);
    }
    
    /**
     * 显示左侧action按钮和右侧按钮，隐藏返回按钮
     */
    public void getActionBothMode(){
    	leftBackLayout.setVisibility(GONE);
    	leftActionLayout.setVisibility(VISIBLE);
    	rightBtnIv.setVisibility(VISIBLE);
    }
    /**
     * 仅显示正文右侧按钮
     */
    public void getActionRightMode(){
    	// The right icon shows alone here, because both left-side groups are hidden.
    	leftBackLayout.setVisibility(GONE);
    	leftActionLayout.setVisibility(GONE);
    	rightBtnIv.setVisibility(VISIBLE);
    }
    
    public View getLeftAction(){
    	return leftActionLayout;
    };
    
    /**
     * Returns the whole back layout rather than a button, so a click listener set on it covers the
     * full tappable area.
     */
    public View getLeftBtn(){
    	return leftBackLayout;
    };
    
    public ImageView getRightBtn(){
    	return rightBtnIv;
    };
    
    public TextView getRightText() {
		return rightText;
	}

	public View getRlRightText() {
		return rlRightText;
	}

	public TextView getTitle(){
    	return titleView;
    };
    
    public TextView getWebCloseBtn(){
    	return webCloseBtn;
    };
    
    public Button getRightTextBtn(){
    	return rightTextBtn;
    };
    

}
