/*
 * Screen where a user writes a notice, picks its receivers and sends it. onCreate sets the context
 * and receiver mode first; then initViews restores the saved draft, loadData wires the buttons,
 * and initContent fills in the selected names. Picking receivers opens NoticeSelectReceiverScreen,
 * and the typed text is parked in ShortcutMessageStore on the way. Sending reads the shared
 * ContactStore selection tree, turns it into receiver JSON and posts it; success clears the inputs
 * and that tree.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.StringResultManager;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.MSEditText;
import com.zentezo.safeschool.widget.TopBar;
import com.zentezo.safeschool.widget.TopicListFooterView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 *
 * class desc: 发送页面
 */
public class SendNotificationScreen extends BaseActivity {

	private Context					activityContext;
	private TopBar					topBar					= null;
	private MSEditText				contactsEdit			= null;
	private MSEditText				contentEdit				= null;
	private LinearLayout			receiverChooseLayout	= null;
    private Button sendButton=null;
	/**
	 * Never changed after this, so initViews picks the notification title and draft key; 4 would
	 * pick the homework ones.
	 */
	private int						type					= 2;
	public boolean					visible					= true;
	private TopicListFooterView		footerView				= null;
	/**
	 * Read only by onContextItemSelected, which skips copying while it is null.
	 */
	protected NoticeDraft			draft;
	private int						pendingCount			= 0;
	private int						displayHeight			= 480;
	/**
	 * PreferenceStore keys for the saved draft text, one per screen type.
	 */
	private final String			sendNotifyKey			= "SEND_NOTFIY";
	private final String			sendHomeworkKey			= "SEND_HOMEWORK";
	private String					currentKey				= sendNotifyKey;
	/**
	 * Set to 1 in onCreate; getReceiverJson builds receivers only in mode 1, and send passes it on
	 * as the draft's receiverType.
	 */
	private int						receiverMode;

	/**
	 * 组装接收人的 JSON
	 */
	private String getReceiverJson() {
		// Example: class 5 selected as a whole and parent 9 picked from another class gives
		// classIds [5] and parentIds [9]; an empty list is put as null rather than [].
		Map<String, Object> map = new HashMap<String, Object>();
		List<Long> parentIds = new ArrayList<Long>();
		List<Long> classIds = new ArrayList<Long>();
        String receiver = "";
		ContactNode rootNode = null;
		// In any other mode, or with no selection tree, the method returns "".
		if (receiverMode == 1) {
			rootNode = ContactStore.getInstance(activityContext).getRootNode();
		}
		if (rootNode != null) {
			collectReceivers(rootNode, classIds, parentIds);
			if (parentIds.size() == 0) {
				map.put("parentIds", null);
			} else {
				map.put("parentIds", parentIds);
			}

			map.put("teacherIds", null);
			map.put("groupIds", null);
			if (classIds.size() == 0) {
				map.put("classIds", null);
			} else {
				map.put("classIds", classIds);
			}
			 Gson gson=new Gson();
			 receiver=gson.toJson(map);
		}
		Logger.info("getReceiverJson", "receiver=" + receiver);
		return receiver;
	}

	/**
	 * Same walk as ContactStore.collectNames, so the ids match the names shown. A selected class
	 * adds its id to classIds; a selected member of an unselected class adds its id to parentIds
	 * once. Class ids are added without a duplicate check.
	 */
	private void collectReceivers(ContactNode parent, List<Long> classIds, List<Long> parentIds) {
		if (parent != null) {
			for (ContactNode child : parent.getChildren()) {
				if (child.getDepth() < 1) {
					collectReceivers(child, classIds, parentIds);
				} else {
					for (ContactNode grandSon : child.getChildren()) {
						if (grandSon.isSelected()) {
							classIds.add(grandSon.getId());
						}
						if (grandSon.getChildren() != null) {
							for (ContactNode grandChild : grandSon.getChildren()) {
								if (!grandSon.isSelected() && grandChild.isSelected()) {
									if (!parentIds.contains(grandChild.getId())) {
										parentIds.add(grandChild.getId());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化显示内容
	 */
	private void initContent() {
		showSelectedReceivers();
	}

	/**
	 * 显示已选的接收人和保存的内容
	 */
	private void showSelectedReceivers() {
		ContactStore store = ContactStore.getInstance(SendNotificationScreen.this);
		// Gives "" when the shared tree is null or nothing in it is selected.
		contactsEdit.setText(store.getSelectedNames());
		// The keyword handed over when the receiver picker was opened replaces the saved draft
		// restored in initViews; with no keyword the draft stays.
		if (!TextUtils.isEmpty(ShortcutMessageStore.getInstance().getKeyword())) {
			contentEdit.setText(ShortcutMessageStore.getInstance().getKeyword());
		}
	}

	/**
	 * 发送内容
	 */
	private void send() {
		// newDraft is local; within this method only its sendTime, the current epoch milliseconds
		// as text, is read back into the request.
		final String messageContent = contentEdit.getText().toString();
		NoticeDraft newDraft = new NoticeDraft();
		newDraft.content = messageContent;
		newDraft.sendTime = String.valueOf(System.currentTimeMillis());
		newDraft.senderId = currentUser.getUserId();
		newDraft.receiverType = receiverMode;
		newDraft.messageType = 2;
		// validateInput has already required a non-empty names field, which is filled from the
		// same tree.
		String receivers = getReceiverJson();

		HttpEntity entity = ApiRequestBuilder.buildSendNoticeEntity(currentUser.getUserId(), 1, receivers,
				messageContent, 0, newDraft.sendTime);

		StringResultManager manager = new StringResultManager(
				SendNotificationScreen.this, ServerUrls.safeSchoolApiUrl, "sendMessage");
		manager.setListener(new BaseHttpManager.ResponseCallback<String>() {

			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onSuccess2(String t) {
				Logger.info("SendMessageManager", "successed " + t);
				hideLoading();
				showCustomToast(R.string.send_sucess);
				// Clears the fields and the shared tree; the draft saved in PreferenceStore is not
				// cleared here.
				resetInputs();
			}

			@Override
			public void onFailure2(String errorMsg) {
				hideLoading();
				showToast(errorMsg);
			}

			@Override
			public void onStart() {
				showLoading(getString(R.string.sending));
			}
		});
		manager.postEntity(entity);
	}

	/**
	 * 重置各个输入框
	 */
	private void resetInputs() {
		contentEdit.setText("");
		contactsEdit.setText("");
		ShortcutMessageStore.getInstance().setKeyword("");
		ContactStore.getInstance(activityContext).setRootNode(null);
	}

	/**
	 * 检测输入是否合法
	 */
	private boolean validateInput() {
		// Receivers are checked before content, text of only spaces counts as empty, and only the
		// first failure shows a toast.
		boolean ifValiable =false;
		if (TextUtils.isEmpty(contactsEdit.getText().toString().trim())) {
			Toast.makeText(SendNotificationScreen.this, getString(R.string.tip_select_receiver), Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			Toast.makeText(SendNotificationScreen.this, getString(R.string.tip_enter_input), Toast.LENGTH_SHORT).show();
		} else {
			ifValiable=true;
		}
		return ifValiable;
	}

	/**
	 * 清理选择的接收人
	 */
	private void clearAll() {
		clearReceiver();
		ShortcutMessageStore.getInstance().setKeyword("");
	}

	private void clearReceiver() {
		// Static, so this clears the selection held for every screen that reads it.
		ShortcutMessageStore.selectedIds = null;
		contactsEdit.setText("");
	}

	/**
	 * 恢复状态
	 */
	private void exitToHome() {
		// Clears the shortcut mode and selection, the inputs and the shared tree, and the
		// notice-top flag before going to the main tab.
		ShortcutMessageStore.getInstance().setMode(-1);
		ShortcutMessageStore.selectedIds = null;
		clearAll();
		resetInputs();
		PreferenceStore.getInstance().setPreNoticeTop(false);
		startActivityWithAnim(MainTabActivity.class);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboardFromContent() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
	}
    
	/**
	 * 初始化组件
	 */
	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setMode(1);
		if (type == 2) {
			topBar.getTilte().setText(R.string.send_notification);
			currentKey = sendNotifyKey;
		} else if (type == 4) {
			topBar.getTilte().setText(R.string.send_homework);
			currentKey = sendHomeworkKey;
		}
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getRightTextBtn().setVisibility(View.VISIBLE);
		topBar.getRightTextBtn().setText("通知列表");
		contactsEdit = (MSEditText) findViewById(R.id.contacts_ed);
		contentEdit = (MSEditText) findViewById(R.id.content_ed);
		receiverChooseLayout = (LinearLayout) findViewById(R.id.receiver_choose);
		sendButton = (Button) findViewById(R.id.send_btn);
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		// Restores the text last saved by saveDraftAndExit under this screen's key, or "" when
		// none was saved.
		contentEdit.setText(PreferenceStore.getInstance().getDraft(currentKey, ""));
	}

	@SuppressLint("NewApi")
	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveDraftAndExit();
			}
		});

		topBar.getRightTextBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityWithAnim(ReceiveNotificationScreen.class);
			}
		});

		receiverChooseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboardFromContent();
				// The typed text is parked in ShortcutMessageStore so it survives the trip to the
				// picker and is written back by showSelectedReceivers.
				ShortcutMessageStore.getInstance().setKeyword(contentEdit.getText().toString());
				startActivityWithAnim(NoticeSelectReceiverScreen.class);
			}
		});

		contentEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing focus and making the field focusable again lets the following request
				// take focus from the touch before the keyboard is forced open.
				contentEdit.clearFocus();
				contentEdit.setFocusable(true);
				contentEdit.setFocusableInTouchMode(true);
				contentEdit.requestFocus();
				contentEdit.requestFocusFromTouch();

				// setTextIsSelectable exists only from API 11, which is why this guard and the
				// NewApi suppression are needed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					contentEdit.setTextIsSelectable(true);
				}
				showKeyboard();
			}
		});

		MSEditText.PasteListener pasteListener = new MSEditText.PasteListener() {
			@Override
			public void onPaste() {
				// Appends the clipboard text at the end of the current text, not at the cursor,
				// and replaces the whole field text.
				if (hasClipboardText()) {
					String clipboardText = getClipboardText();
					contentEdit.setText(contentEdit.getText().append(clipboardText));
				}
			}
		};

		contentEdit.setListener(pasteListener);
		sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFromContent();
                // Sends only when the network check passes and both fields are filled.
                if(NetworkUtils.checkNetwork(activityContext, true)){
                	if(validateInput()){
                		send();
                	}
                }
            }
        });
	}

	/**
	 * 复制到剪贴板
	 * 
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	public void copyText(String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	/**
	 * 判断剪贴板是否有内容
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean hasClipboardText() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.hasText();
	}

	/**
	 * 获取剪贴板的文本内容
	 */
	@SuppressWarnings("deprecation")
	@Override
	public String getClipboardText() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Call only after hasClipboardText returns true; getText returns null when the clipboard
		// holds no text.
		return cm.getText().toString();
	}

	/**
	 * 上下文菜单：复制内容（去掉第一个冒号及之前的部分）
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item id 1 copies the draft content without everything up to and including the first
		// colon. A colon at index 0 is kept: "Tom:hello" copies "hello", while ":hi" copies ":hi".
		if ((item.getItemId()) == 1 && (draft != null)
				&& (!TextUtils.isEmpty(draft.content))) {
			String tmpContent = draft.content;
			int index = tmpContent.indexOf(":");
			if (index > 0) {
				tmpContent = tmpContent.substring(index + 1);
			}
			copyText(tmpContent);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_notification);
		// activityContext and receiverMode are set before initViews and loadData, whose listeners
		// and calls read them.
		activityContext = this;
		receiverMode = 1;
		initViews();
		loadData();
		initContent();
	}

	/** The receiver picker brings this screen back with the new selection. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initContent();
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the loading dialog does not outlive the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void saveDraftAndExit() {
		// Saves the current text, even when empty, under this screen's key so initViews restores
		// it next time, then exits.
		if(contentEdit.getText().toString()!=null){
			PreferenceStore.getInstance().saveDraft(currentKey, contentEdit.getText().toString());
		}
		exitToHome();
	}
}
