/*
 * onCreate looks up the contact in ContactStore before any layout is set. initViews fills the
 * views from that contact, and loadData wires up the back and chat buttons. Both read contact
 * fields, which is why onCreate returns early when the lookup fails.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.jxhd.notification.NotificationUserInfo;
import com.zentezo.safeschool.widget.TopBarView;

/**
 * A contact's details (long extra "userId", looked up in ContactStore): avatar, name, group, class
 * and mobile, with a button that opens the chat with the contact. An unknown id closes the screen.
 */
public class ContacterDetail extends BaseActivity {
	private TopBarView topBar;
	private NotificationUserInfo contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and here it also comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0L, which is then looked up like any other id.
		contact = ContactStore.getInstance(this).findUser(getIntent().getLongExtra("userId", 0L));
		if (contact == null) {
			finish();
			// Returning here skips setContentView and the view setup, both of which would read the
			// null contact.
			return;
		}
		setContentView(R.layout.contacter_detail);
		initViews();
		loadData();
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(contact.userName);
		((TextView) findViewById(R.id.contact_name_tv)).setText(contact.userName);
		((TextView) findViewById(R.id.contact_group_tv)).setText(contact.groupName);
		((TextView) findViewById(R.id.contact_class_tv)).setText(contact.className);
		((TextView) findViewById(R.id.contact_mobile_tv)).setText(contact.mobile);
		ImageView avatar = (ImageView) findViewById(R.id.contact_avatar_iv);
		// When the contact has no avatar, the image from the layout stays. Otherwise Glide shows
		// avatar_default until the image loads.
		if (!TextUtils.isEmpty(contact.avatar)) {
			Glide.with(this).load(contact.avatar).placeholder(R.drawable.avatar_default).into(avatar);
		}
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.contact_chat_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContacterDetail.this, ChatSessionActivity.class);
				// The contact's userId is passed to the chat screen as a long extra.
				intent.putExtra("receiver_id", contact.userId);
				startActivity(intent);
			}
		});
	}
}
