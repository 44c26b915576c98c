/*
 * Shows image URLs from the launching intent as swipeable pages, starting at a given index, with a
 * current/total counter. In mode 1 a delete button removes the page in view from the list. The
 * back key, the back button, a tap on a photo and deleting the last photo all go through
 * finishWithResult, which in mode 1 returns the edited list with RESULT_OK. With a missing or
 * empty list the activity closes at once.
 */
package com.zentezo.safeschool.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowserActivity extends BaseActivity implements
		View.OnClickListener {

	/** 图片列表 */
	private List<String> photoUrls = new ArrayList<String>();
	private ViewPager pager;
	/** 图片当前位置 */
	private TextView positionView;
	/** 图片总数 */
	private TextView totalView;
	/** 删除图片按钮 */
	private TextView deleteView;
	/** 返回按钮 */
	private TextView backView;
	private PhotoPagerAdapter adapter;

	/**
	 * Starts at 1 and is replaced only when the intent carries a list; it sets only the first
	 * total text, since deletes write totalView directly.
	 */
	private int totalCount = 1;
	/**
	 * Index of the page in view: read from the intent, kept current by onPageSelected, and used by
	 * delete to pick which URL to remove.
	 */
	private int position = 0;
	/** 浏览模式，1 为可删除模式 */
	private int browseMode = 0;

	@Override
	public void onBackPressed() {
		// Back always goes through finishWithResult, so in mode 1 the edited list is still
		// returned with RESULT_OK.
		finishWithResult();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView adds content, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_browser);
		pager = (ViewPager) findViewById(R.id.vp_viewpager);
		positionView = (TextView) findViewById(R.id.tv_position);
		totalView = (TextView) findViewById(R.id.tv_total);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		backView = (TextView) findViewById(R.id.tv_back);
		backView.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing position or mode extra defaults to 0, meaning the first page and no delete
			// button.
			position = intent.getIntExtra("PHOTO_BROWER_POSITION", 0);
			photoUrls = (List<String>) intent
					.getStringArrayListExtra("photo_urls");
			browseMode = intent.getIntExtra("PHOTO_BROWER_MODEL", 0);
			if (photoUrls != null) {
				totalCount = photoUrls.size();
			}
		}
		// Everything below may assume at least one URL, because an empty or null list ends the
		// activity here.
		if (photoUrls != null && photoUrls.size() > 0) {
			if (browseMode == 1)
				deleteView.setVisibility(View.VISIBLE);
			adapter = new PhotoPagerAdapter(this, photoUrls);
			pager.setAdapter(adapter);
			pager.setCurrentItem(position);
			// The counter is 1-based, so index 2 shows "3".
			positionView.setText("" + (position + 1));
			totalView.setText("" + totalCount);
			/** 设置viewpager滑动监听 */
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageSelected(int position) {
					PhotoBrowserActivity.this.position = position;
					positionView.setText("" + (position + 1));
				}
			});
			adapter.setListener(new PhotoPagerAdapter.PageTapListener() {
				@Override
				public void onTap() {
					finishWithResult();
				}
			});
			deleteView.setOnClickListener(this);
		} else {
			finish();
		}
	}

	/**
	 * Outside mode 1 no result is set, so the caller gets the default canceled result.
	 */
	public void finishWithResult() {
		if (browseMode == 1) {
			Intent intent = new Intent();
			// The cast holds because photoUrls is either the field's ArrayList or the ArrayList
			// returned by getStringArrayListExtra.
			intent.putStringArrayListExtra("photo_urls",
					(ArrayList<String>) photoUrls);
			this.setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			int size = photoUrls.size();
			// The size is read before removal so that a position past the end removes nothing;
			// afterwards the total shows size-1, so 5 photos become "4".
			if (size > position) {
				photoUrls.remove(position);
				// Deleting the only remaining photo closes the browser and hands back the
				// now-empty list.
				if (photoUrls.size() == 0) {
					finishWithResult();
					return;
				}
				adapter.setItems(photoUrls);
				// The pager, not the position field, supplies the number shown after the adapter
				// refreshes.
				positionView.setText("" + (pager.getCurrentItem() + 1));
				totalView.setText("" + (size -= 1));
			}
			break;
		case R.id.tv_back:
			finishWithResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void loadData() {
	}

}
