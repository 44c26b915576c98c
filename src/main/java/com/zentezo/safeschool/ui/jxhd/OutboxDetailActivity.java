/*
 * Shows one sent message passed in the "outboxitem" extra by OutBoxActivity: the recipient names,
 * the send time and the content. onCreate reads the user before initViews so the title can follow
 * the role, as in the outbox list, and loadData then wires the send and back buttons.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.OutboxItem;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.swipeBack.SwipeBackActivity;
import com.zentezo.safeschool.widget.TopBarView;

/**
 * 发件箱详情
 */
public class OutboxDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	private TopBarView topBar;
	private TextView userNameText;
	private TextView timeText;
	private TextView contentText;
	private TextView inputText;
	private Button sendButton;
	private TextView senderLabel;
	private TextView sendTimeLabel;
	private UserEntity currentUser;
	View headerView = null;

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		if (currentUser != null) {
			if ("2".equalsIgnoreCase("" + currentUser.getuserRole())) {
				topBar.getTitle().setText("已回复信箱");
			} else {
				topBar.getTitle().setText(R.string.sended_top);
			}
		}

		senderLabel = (TextView) findViewById(R.id.fasongren);
		sendTimeLabel = (TextView) findViewById(R.id.fasongshijian);
		// Both captions get a trailing colon after their string resources.
		senderLabel.setText(getString(R.string.sender) + ":");
		sendTimeLabel.setText(getString(R.string.sender_time) + ":");
		userNameText = (TextView) findViewById(R.id.user_name_detail);
		timeText = (TextView) findViewById(R.id.Time_msg_tail);
		contentText = (TextView) findViewById(R.id.msg_content);
		inputText = (TextView) findViewById(R.id.input_message_detail);
		sendButton = (Button) findViewById(R.id.ButtonSend_Msg_detail);
		// initViews reads the item from the intent and dereferences it right away, so the extra
		// must be present.
		OutboxItem outboxItem = (OutboxItem) getIntent().getSerializableExtra("outboxitem");

		String messageconten = outboxItem.getMessageContent();
		// The recipients are joined into one display string by OutboxItem's getNamesString.
		String userReadNames=outboxItem.getNamesString(outboxItem.getUserNames());
		String senttime=outboxItem.getSendTime();
		userNameText.setText(userReadNames);
		timeText.setText(senttime);
		contentText.setText(messageconten);

	}

	@Override
	protected void loadData() {

		sendButton.setOnClickListener(this);
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutboxDetailActivity.this.finish();
				// The left button exits with the same roll_down animation as the back key.
				OutboxDetailActivity.this.overridePendingTransition(0,R.anim.roll_down);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// The send button is the only view given this listener, and a click shows a send_ok toast.
		Toast.makeText(this, getString(R.string.send_ok), Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail);
		// Read before initViews, which chooses the title from the role.
		currentUser = GlobalContext.getInstance().getUserEntity();
		initViews();
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back finishes with the roll_down animation; flag stays true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
