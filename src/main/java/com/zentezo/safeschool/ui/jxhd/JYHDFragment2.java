/*
 * Runs the interaction home screen: three shortcut rows (message, notice, performance) sit above a
 * list of chat sessions taken from ChatManager. IM SDK callbacks are registered in onStart and
 * markForeground and removed in onStop, and each one triggers refreshChatList, which copies
 * ChatManager's list into the adapter. onCreate reads the user before initViews and runs initViews
 * before loadData, because initViews checks the role and loadData attaches listeners to views
 * found there. The user's role value decides the row labels, the badges and which screen a
 * shortcut opens.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.ChatSessionAdapter;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.manager.ChatManager;
import com.zentezo.safeschool.model.Chat;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.jxhd.notification.ReceiveNotificationScreen;
import com.zentezo.safeschool.ui.jxhd.notification.ReceivePerformanceScreen;
import com.zentezo.safeschool.ui.jxhd.notification.SendDailyPerformanceScreen;
import com.zentezo.safeschool.ui.jxhd.notification.SendNotificationScreen;
import com.zentezo.safeschool.ui.jxhd.notification.ShortcutMessageStore;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.imsdk.IMManager;
import com.obnolio.imsdk.callback.MessageCallback;
import com.obnolio.imsdk.callback.MessageListCallback;
import com.obnolio.imsdk.model.Message2;

import java.util.ArrayList;
import java.util.List;

import net.obnolio.afinal.utils.Utils;

/**
 * 交互管理：消息发送、通知发送、日常表现按钮及会话列表
 */
public class JYHDFragment2 extends BaseActivity implements View.OnClickListener {
	// title相关
	private TopBarView topBar;
	/**
	 * Assigned when back is pressed; holds the exit confirmation dialog.
	 */
	private TitledAlertDialog exitDialog;
	
	private View sendMessageLayout,sendNoticeLayout, sendPerformanceLayout;
	private ListView chatListView;
	private ChatSessionAdapter chatAdapter;
	private TextView msgUnreadText,noticeUnreadText, performanceUnreadText;
	private View netFailLayout;
	private TextView sendNoticeText, sendPerformanceText;
	private GlobalContext globalContext;
	private final int sourceType = 1;
	
	/**
	 * Starts as an empty entity and is replaced from GlobalContext in onCreate and in
	 * markForeground.
	 */
	private UserEntity currentUser = new UserEntity();
	private IMManager imClient = IMManager.getInstance();
	/**
	 * Registered as the session listener; each single incoming message rebuilds the session list.
	 */
	private MessageCallback messageListener = new MessageCallback(){
		@Override
		public void onMessageReceived(Message2 arg0) {
			Logger.info("IMDCC", "onSuccess message.content="+arg0.content+", message.msgId="+arg0.msgId);
			refreshChatList();
		}		
	};
	/**
	 * Registered as the message listener; a received batch rebuilds the list once, whatever its
	 * size.
	 */
	private MessageListCallback chatListener = new MessageListCallback() {
		@Override
		public void onMessagesReceived(List<Message2> arg0) {
			refreshChatList();
		}
	};
	@Override
	protected void onResume(){
		super.onResume();
		markForeground();
		refreshChatList();
		
	}
	@Override
	protected void onStart(){
		super.onStart();
		// These registrations are paired with the removals in onStop.
		IMManager.getInstance().addSessionListener(messageListener);
		IMManager.getInstance().addMessageListener(chatListener);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		IMManager.getInstance().removeSessionListener(messageListener);
		IMManager.getInstance().removeMessageListener(chatListener);
	}
	

	
	/**
	 * Called once from onCreate, after initViews has created the adapter.
	 */
	private void loadChatList() {
		refreshChatList();
	}
	
	// 会话列表为空时重新加载，并刷新列表
	private void refreshChatList() {
		// The manager reloads only when its list is empty, so a non-empty cached list is shown as
		// it is.
		if (ChatManager.getInstance(JYHDFragment2.this).getChatList().size() <= 0) {
			ChatManager.getInstance(JYHDFragment2.this).reloadChats();
		}
		// The adapter is null until initViews creates it, and the list is left untouched if the
		// adapter's session list is null.
		if(chatAdapter!=null){
			if(chatAdapter.getSessions()!=null){
				// The adapter's current rows are cleared and then replaced by the manager's list,
				// followed by a redraw.
				chatAdapter.getSessions().clear();
				chatAdapter.setSessions(ChatManager.getInstance(JYHDFragment2.this).getChatList());
				chatAdapter.notifyDataSetChanged();
			}
		}	
	}
	
	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getActionRightMode();
		topBar.getTitle().setText(R.string.interact_title);
	
		chatListView=(ListView) findViewById(R.id.lv_latest_topic);
		// The header is inflated without a parent and added before setAdapter, which older
		// ListView versions require.
		View headerView = LayoutInflater.from(this).inflate(R.layout.interact_headview, null);
		chatListView.addHeaderView(headerView);
		// The network-failure row lives inside the list header, not in the activity layout.
		netFailLayout = headerView.findViewById(R.id.ll_net_fail);
		
		sendMessageLayout = findViewById(R.id.rlyt_send_message);
		sendNoticeLayout = findViewById(R.id.rlyt_send_notice);
		sendPerformanceLayout = findViewById(R.id.rlyt_send_performance);
		
		msgUnreadText=(TextView) findViewById(R.id.tv_msg_unread);
		noticeUnreadText = (TextView) findViewById(R.id.tv_notice_unread);
		performanceUnreadText = (TextView) findViewById(R.id.tv_performance_unread);
		
		sendNoticeText = (TextView) findViewById(R.id.send_notice_text);
		sendPerformanceText = (TextView) findViewById(R.id.send_performance_text);
		
		// Role 2 relabels the notice and performance rows as receive entries; other roles keep the
		// send labels.
		if(currentUser != null && currentUser.getuserRole() == 2){
			sendNoticeText.setText(R.string.label_receive_notice);
			sendPerformanceText.setText(R.string.label_receive_performance);
		}
		
		// Starts with no rows; sessions are filled in by refreshChatList.
		chatAdapter = new ChatSessionAdapter(this, new ArrayList<Chat>());
		chatListView.setAdapter(chatAdapter);
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Logger.debug(Logger.TAG, "position="+position);
				// List positions count the header. With one header, tapping position 1 gives pos 0
				// (the first session), and tapping the header gives -1, which is ignored.
				int pos = position - chatListView.getHeaderViewsCount();
				if(pos>=0){
					Intent intent = new Intent(JYHDFragment2.this,ChatSessionActivity.class);
					Bundle bundle=new Bundle();
					// The chat screen receives only the session's receiver id, under the key
					// "receiver_id".
					bundle.putLong("receiver_id", chatAdapter.getSession(pos).receiverId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// Badge visibility is first set here, once the badge views exist.
		updateUnreadBadges();
	}
	
	
	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		// Forwards to onKeyDown so that the back-key handling is shared.
		onKeyDown(keyCode, event);		
	}

	@Override
	public void  onTextEvent(int e, String v) {
		// Any text event, whatever e and v hold, re-checks the unread badges.
		updateUnreadBadges();
	}
	
	@Override
	protected void loadData() {
		// Click handling for the top bar's right button and the three shortcut rows goes through
		// onClick.
		topBar.getRightBtn().setOnClickListener(this);
		sendMessageLayout.setOnClickListener(this);
		sendNoticeLayout.setOnClickListener(this);
		sendPerformanceLayout.setOnClickListener(this);
		chatListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int pos = acmi.position - chatListView.getHeaderViewsCount();
				// A long press on the header gives pos below 0 and a null session. The menu then
				// gets the generic title and no delete item.
				Chat session = pos >= 0 ? chatAdapter.getSession(pos) : null;
				if(session!=null&&!TextUtils.isEmpty(session.title)){
					long receiverId=session.receiverId;
					// The title is the contact's name, looked up by receiver id; getNotNullString
					// covers a null name.
					menu.setHeaderTitle(Utils.getNotNullString(ContactStore.getInstance(globalContext).findUser(receiverId).userName));
				}else{
					menu.setHeaderTitle(R.string.operate);
				}
				if (pos >= 0)
				{
					// Item id 1 is the id that onContextItemSelected treats as delete.
					menu.add(0, 1, 0, R.string.delete);
				}
			}
		});
	}
	
	
	
	
	
	@Override
	public void markForeground() {
		Logger.info("childResume");
		super.markForeground();
		updateUnreadBadges();
		// The user is re-read each time the screen comes to the foreground, so later role checks
		// use the current entity.
		currentUser = GlobalContext.getInstance().getUserEntity();
		Message.obtain().what = 0;
		IMManager.getInstance().addSessionListener(this.messageListener);
		IMManager.getInstance().addMessageListener(this.chatListener);
		
		refreshChatList();
	}
	
	@Override
	protected void showKickedDialog() {
		super.showKickedDialog();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		// The top bar's right button has no case here and falls through to default.
		switch (v.getId()) {
		case R.id.rlyt_send_message:
				intent=new Intent();
				intent.setClass(JYHDFragment2.this, AddressBookActivity.class);
				bundle=new Bundle();
				bundle.putString("address_book_type", "select_contacter");
				intent.putExtras(bundle);
				startActivity(intent);
			break;
		case R.id.rlyt_send_notice:
			// Stores notice type 1 in PreferenceStore before either notice screen opens.
			PreferenceStore.getInstance().setPreNoticeType(1);
			// Role 3 or higher opens the sending screen, and lower roles open the receiving one.
			if(currentUser.getuserRole() >= 3){
				startActivityWithAnim(SendNotificationScreen.class);
			}else{
				startActivityWithAnim(ReceiveNotificationScreen.class);
			}
			break;
		case R.id.rlyt_send_performance:
			// Stores notice type 4 before either performance screen opens.
			PreferenceStore.getInstance().setPreNoticeType(4);
			if(currentUser.getuserRole() >= 3){
				startActivityWithAnim(SendDailyPerformanceScreen.class);
			}else{
				startActivityWithAnim(ReceivePerformanceScreen.class);
			}
			// Zeroing sentCount hides the performance badge the next time updateUnreadBadges
			// runs, on resume.
			ShortcutMessageStore.getInstance().sentCount = 0;
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Uses the same header offset as when the menu was built.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = acmi.position - chatListView.getHeaderViewsCount();
		if(pos>=0){
			switch (item.getItemId())
			{
				case 1:
					Chat session = chatAdapter.getSession(pos);
					if(session!=null){
						// The session is deleted in ChatManager and also removed from the
						// adapter's list, so the row disappears without a reload.
						ChatManager.getInstance(JYHDFragment2.this).deleteChat(session);
						chatAdapter.getSessions().remove(session);
						chatAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
		// The superclass result is returned even when the delete was handled.
		return super.onContextItemSelected(item);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("savedInstanceState", "JYHDFragment2");
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interact_main);
		// The user is read before initViews, which checks the role for the row labels.
		currentUser = GlobalContext.getInstance().getUserEntity();
		initViews();
		loadData();
		loadChatList();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back moves the task to the background and shows an exit dialog. Confirming runs
			// startUpAnalytics and finishes, and flag stays true so the default back action is
			// skipped.
			moveTaskToBack(false);
			exitDialog = DialogHelper.showMessageDialog(JYHDFragment2.this,false,getString(R.string.ok),getString(R.string.exit_tip),getString(R.string.tip),new LifecycleCallback(){
				@Override
				public void onStart() {
					startUpAnalytics();
					finish();
				}
				@Override   
				public void onStop() {
					
				}

			});
		}else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
	
	// 家长角色时根据未读数显示通知和表现的未读标记
	public void updateUnreadBadges() {
		// Other roles leave both badges as they are. The notice badge shows while a pushed notice is
		// unread (PreferenceStore), the performance badge follows sentCount.
		if(currentUser.getuserRole() == 2){
			// The notice badge depends only on PreferenceStore's read flag, not on any count.
			if(!PreferenceStore.getInstance().isNoticeRead()){
				noticeUnreadText.setVisibility(View.VISIBLE);
			} else {
				noticeUnreadText.setVisibility(View.GONE);
			}
			if(ShortcutMessageStore.getInstance().sentCount > 0){
				performanceUnreadText.setVisibility(View.VISIBLE);
			}else{
				performanceUnreadText.setVisibility(View.GONE);
			}
		}
	}
}
