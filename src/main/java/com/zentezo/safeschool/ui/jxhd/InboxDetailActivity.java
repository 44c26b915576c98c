/*
 * Shows one received message passed in the intent extra "inboxitem". A reply row appears only for
 * a user of role 2 reading an item whose role is "3". A reply is posted through sendMessage to the
 * item's sender, and the server's plain-text answer decides the outcome shown.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.StringResultManager;
import com.zentezo.safeschool.model.InboxItem;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.swipeBack.SwipeBackActivity;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.TopBarView;

import org.apache.http.HttpEntity;

/**
 * 功能：消息详情
 */
public class InboxDetailActivity extends SwipeBackActivity{

	private InboxItem inboxItem;
	private TopBarView topBar;
	private GlobalContext globalContext;
	private TextView userNameView;
	private TextView timeView;
	private TextView contentView;
	private UserEntity userEntity;
	private TextView inputView;
	private Button sendButton;
	// 家长可以回复家园互动
	private LinearLayout replyLayout;
	View placeholderView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail);
		globalContext = GlobalContext.getInstance();
		userEntity = globalContext.getUserEntity();

		initViews();
		loadData();

		// The field is set after initViews and loadData but before onResume dereferences it and
		// before any send click can happen.
		inboxItem = (InboxItem) getIntent().getSerializableExtra("inboxitem");
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.receipt_top);
		replyLayout = (LinearLayout) findViewById(R.id.reply_ll);
		userNameView = (TextView) findViewById(R.id.user_name_detail);
		timeView = (TextView) findViewById(R.id.Time_msg_tail);
		contentView = (TextView) findViewById(R.id.msg_content);
		inputView = (TextView) findViewById(R.id.input_message_detail);
		sendButton = (Button) findViewById(R.id.ButtonSend_Msg_detail);
		// initViews reads the extra into a local variable: usrname holds the message content,
		// which goes to contentView, and messageContent holds the sender name, which goes to
		// userNameView.
		InboxItem inboxItem = (InboxItem) getIntent().getSerializableExtra(
				"inboxitem");
		String usrname = inboxItem.getMessageContent();
		String messageContent = inboxItem.getSendName();
		String time = inboxItem.getSendTime();
		userNameView.setText(messageContent);
		timeView.setText(time);
		contentView.setText(usrname);
	}

	@Override
	protected void loadData() {
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a toast and sends nothing, and a failed
				// network check also returns without sending.
				if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
					showToastRes(R.string.empty_msg_alarm);
					return;
				}
				if (!NetworkUtils.checkNetwork(InboxDetailActivity.this, true)) {
					return;
				}
				if (inboxItem != null) {
					Logger.debug("我是家长",inboxItem.getUserId());
					// The recipient is encoded as sendId@userRole, e.g. sender 15 with role 3
					// gives "15@3", and the trimmed text is the content.
					sendMessage(inboxItem.getSendId()+"@"+inboxItem.getUserRole(),inputView.getText().toString().trim());
				}
			}
		});
		
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});

	}

	@Override
	protected void onResume() {
		if (userEntity != null) {
			// The role is compared as a string, so role 2 becomes "2". Any other combination hides
			// the reply row, and with no user entity the row keeps its layout visibility.
			if ("2".equalsIgnoreCase(""+userEntity.getuserRole())
					&& inboxItem.getUserRole().equalsIgnoreCase("3")) {
				replyLayout.setVisibility(View.VISIBLE);
			} else {
				replyLayout.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	private void sendMessage(String senderIds,String sendContent){
		Logger.debug("SendMessageActivity--->", userEntity
				.getUserId()
				+ "---1---"+senderIds+"---"
				+ sendContent+ "---0---"
				+ DateUtils.getCurrentDateTime());
		// Arguments are the sender's user id, "1", the recipient ids, the content, 0 and the
		// current time from DateUtils.
		HttpEntity entity = ApiRequestBuilder.buildMessageEntity(""
				+ userEntity.getUserId(), "1",senderIds, sendContent ,0,DateUtils.getCurrentDateTime());
		Logger.debug("SendMessageActivity",senderIds);
		StringResultManager homeworkManager = new StringResultManager(this,
				ServerUrls.safeSchoolApiUrl, "sendMessage");
		homeworkManager.setListener(new BaseHttpManager.ResponseCallback<String>() {
			@Override
			public void onStart() {
				showLoading(getString(R.string.sending));
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onFailure2(String msg) {
				hideLoading();
				showToast(msg);
			}

			@Override
			public void onSuccess2(String obj) {
				// handleSendResult hides the loading dialog itself.
				handleSendResult(obj);
			}
		});
		homeworkManager.postEntity(entity);
	}

	private void handleSendResult(String result) {
		hideLoading();
		// An exact match of the no-recipient text shows it back as a toast, and text containing
		// the success phrase clears the input and shows send_ok. Any other answer only ends the
		// loading dialog.
		if (result != null) {
			if (result.equalsIgnoreCase("查询不到短信接收人")) {
				showShortToast("查询不到短信接收人");
			} else if(result.contains("短信发送成功")){
				inputView.setText("");
				showCustomToast(R.string.send_ok);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both the back key and the top-bar back button finish with the roll_down exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.roll_down);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
