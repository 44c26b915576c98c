/*
 * Composes and sends a daily performance notice. The user picks good or effort, which sets the
 * type to 31 or 32 and fills a popup template list; picking a template fills the content. Before
 * NoticeSelectReceiverScreen opens, content and type are parked in ShortcutMessageStore. When this
 * screen returns through onNewIntent, restoreInputState reads the selected names from ContactStore
 * and the parked content and type. Sending walks the ContactStore tree, serializes the chosen
 * class and student ids with Gson, and posts them; success clears the inputs and the selection
 * tree. The left button saves the content as a draft under draftKey, which initViews restores next
 * time.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.obnolio.library.emoji.view.EmojiconEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

@SuppressLint("NewApi")
public class SendDailyPerformanceScreen extends BaseActivity {
	private Context activityContext;
	private TopBar topBar = null;
	private MSEditText receiverEdit = null;
	private MSEditText contentEdit = null;
	private TextView goodView = null;
	private TextView effortView = null;
	private LinearLayout receiverLayout = null;
	private Button sendBtn = null;
	private int messageType;
	/**
	 * -1 means no type picked, 31 is good and 32 is effort. It is also parked in, and restored
	 * from, the store's sort type.
	 */
	private byte selectedType = -1; // 默认为-1，未选择类型
	private String[] goodTemplates;
	private String[] effortTemplates;
	private RelativeLayout popupLayout;
	private TemplateAdapter templateAdapter;
	private ListView templateListView;
	private Button selfWriteButton;
	/**
	 * Preference key under which finishEditing saves the content and initViews reads it back.
	 */
	private final String draftKey = "SEND_DAILYPF";
	/**
	 * Chooses which icons and template set show. It is read from the "isGood" intent extra
	 * (default true) and passed back to the receiver picker.
	 */
	private boolean isGood = true;

	private int screenHeight;

	private void showKeyboard() {
		// 开启软键盘
		InputMethodManager m = (InputMethodManager) activityContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even when the system would not show it implicitly.
		m.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
	}

	/*
	 * 构建接收者JSON
	 */
	private String buildReceiverJson() {
		// Returns an empty string when ContactStore has no root node, which is the case after
		// clearAll. An empty id list is stored as null rather than an empty list, and teacherIds
		// and groupIds are always null. For example, a selected class 7 plus unselected-class
		// students 11 and 12 give classIds [7] and parentIds [11, 12].
		Map<String, Object> maps = new HashMap<String, Object>();
		List<Long> parentIds = new ArrayList<Long>();
		List<Long> classIds = new ArrayList<Long>();
		String receiver = "";
		ContactNode rootNode = ContactStore.getInstance(activityContext).getRootNode();
		if (rootNode != null) {
			collectReceivers(rootNode, classIds, parentIds);
			if (parentIds.size() == 0) {
				maps.put("parentIds", null);
			} else {
				maps.put("parentIds", parentIds);
			}
			maps.put("teacherIds", null);
			maps.put("groupIds", null);
			if (classIds.size() == 0) {
				maps.put("classIds", null);
			} else {
				maps.put("classIds", classIds);
			}
			Gson gson = new Gson();
			receiver = gson.toJson(maps);
		}
		Logger.info("getReceiverJson", "receiver=" + receiver);
		return receiver;
	}

	/**
	 * Recurses through nodes of depth below 1. At depth 1 or more, a node's children are treated
	 * as classes and their children as students. A selected class adds its own id and skips its
	 * students. A selected student under an unselected class is added once, and the contains check
	 * drops duplicates when the same id appears under several classes.
	 */
	private void collectReceivers(ContactNode node, List<Long> classIds,
			List<Long> parentIds) {
		// 遍历所有子结点，学生默认为选择家长
		if (node != null) {
			List<ContactNode> allNodes = node.getChildren();
			for (ContactNode n : allNodes) {
				if (n.getDepth() < 1) {
					collectReceivers(n, classIds, parentIds);
				} else {
					List<ContactNode> classNodes = n.getChildren();
					for (ContactNode classNode : classNodes) {
						if (classNode.isSelected()) {
							classIds.add(classNode.getId());
						}
						if (classNode.getChildren() != null) {
							for (ContactNode studentNode : classNode
									.getChildren()) {
								if (!classNode.isSelected()
										&& studentNode.isSelected()) {
									if (!parentIds.contains(studentNode.getId())) {
										parentIds.add(studentNode.getId());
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
	 * 恢复输入状态并初始化表现类型和模板
	 */
	private void restoreInputState() {
		// Runs from onCreate and onNewIntent. The stored receivers, content and type are applied
		// first, then isGood is read from the current intent, which sets the icons and template
		// set.
		restoreReceiverContentAndType();
		isGood = getIntent().getBooleanExtra("isGood", true);
		// init view status
		if (isGood) {
			effortView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_performance_item_effort_unchecked, 0, 0);
			goodView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_performance_item_good, 0, 0);
			templateAdapter.setTemplates(goodTemplates);
		} else {
			effortView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_performance_item_effort, 0, 0);
			goodView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_performance_item_good_unchecked, 0, 0);
			templateAdapter.setTemplates(effortTemplates);
			templateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 恢复已选接收者、内容和类型
	 */
	private void restoreReceiverContentAndType() {
		// Receiver text comes from ContactStore's selected names, and the type from the store.
		// That type is -1 after resetInput, so send falls back to the isGood default.
		ContactStore store = ContactStore.getInstance(this);
		receiverEdit.setText(store.getSelectedNames());
		// An empty keyword (nothing parked by the picker) keeps the draft restored in initViews.
		if (!TextUtils.isEmpty(ShortcutMessageStore.getInstance().getKeyword())) {
			contentEdit.setText(ShortcutMessageStore.getInstance().getKeyword());
		}
		selectedType = ShortcutMessageStore.getInstance().getSortType();
	}

	private void sendMessage() {
		String noticeContent = contentEdit.getText().toString();
		NoticeDraft draft = new NoticeDraft();
		draft.content = noticeContent;
		// The send time is also passed to the request as its time value.
		draft.sendTime = String.valueOf(System.currentTimeMillis());
		draft.senderId = currentUser.getUserId();
		draft.messageType = messageType;
		draft.noticeType = selectedType;
		draft.kind = 2;

		// Built at send time from the current selection tree, so any change made in the picker is
		// included.
		String receiverJson = buildReceiverJson();
		HttpEntity entity = ApiRequestBuilder.buildSendNoticeEntity(
				currentUser.getUserId(), selectedType, receiverJson,
				noticeContent, 0, draft.sendTime);
		StringResultManager m = new StringResultManager(this,
				ServerUrls.safeSchoolApiUrl, "sendMessage");
		m.setListener(new BaseHttpManager.ResponseCallback<String>() {
			@Override
			public void onSuccess2(String result) {
				Logger.info("SendMessageManager", "successed " + result);
				hideLoading();
				showCustomToast(R.string.send_sucess);
				// After success, clearAll empties the fields and the parked keyword and drops the
				// ContactStore root. The next buildReceiverJson then returns an empty string until
				// receivers are picked again.
				clearAll();
			}

			@Override
			public void onStart() {
				showLoading(getString(R.string.sending));
			}

			@Override
			public void onFailure2(String error) {
				hideLoading();
				showToast(error);

			}

			@Override
			public void onCancel() {
				hideLoading();
			}

		});
		m.postEntity(entity);
	}

	private void togglePopup() {
		// The animation is attached on both branches, so hiding and showing both play it.
		if (popupLayout.getVisibility() == View.VISIBLE) {
			popupLayout.setAnimation(AnimationUtils.loadAnimation(activityContext,
					R.anim.popup_anim_out));
			popupLayout.setVisibility(View.GONE);
		} else {
			popupLayout.setVisibility(View.VISIBLE);
			popupLayout.setAnimation(AnimationUtils.loadAnimation(activityContext,
					R.anim.popup_anim_in));
		}
	}

	/**
	 * 检查输入是否合法
	 */
	private boolean checkInput() {
		// Receivers are checked before content; whitespace-only text counts as empty. The first
		// failure shows its toast and returns false without checking further.
		boolean isLegalInput = true;
		if (TextUtils.isEmpty(receiverEdit.getText().toString().trim())) {
			Toast.makeText(activityContext, activityContext.getString(R.string.tip_select_receiver),
					Toast.LENGTH_SHORT).show();
			isLegalInput = false;
			return isLegalInput;
		}

		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			Toast.makeText(activityContext, activityContext.getString(R.string.tip_enter_input),
					Toast.LENGTH_SHORT).show();
			isLegalInput = false;
			return isLegalInput;
		}
		return isLegalInput;
	}

	// 重置输入框，类型也重置
	private void resetInput() {
		// Unlike clearAll, this also clears the static selectedIds and resets the stored sort type
		// to -1. It leaves the ContactStore tree alone.
		clearReceiver();
		selectedType = -1;
		contentEdit.setText("");
		ShortcutMessageStore.getInstance().setKeyword("");
		ShortcutMessageStore.getInstance().setSortType((byte) -1);
	}

	// 清空所有选择和输入，类型被重设
	private void clearAll() {
		selectedType = -1;
		contentEdit.setText("");
		receiverEdit.setText("");
		ShortcutMessageStore.getInstance().setKeyword("");
		ContactStore.getInstance(activityContext).setRootNode(null);
	}

	/*
	 * clear receiver
	 */
	private void clearReceiver() {
		ShortcutMessageStore.selectedIds = null;
		receiverEdit.setText("");
	}

	/*
	 * finish and clear all
	 */
	private void resetAndExit() {
		// Clears the mode, the selection, the inputs and the pre-notice-top flag, then opens
		// MainTabActivity rather than only finishing. The draft saved by finishEditing is kept
		// separately and survives.
		ShortcutMessageStore.getInstance().setMode(-1);
		ShortcutMessageStore.selectedIds = null;
		resetInput();
		clearAll();
		PreferenceStore.getInstance().setPreNoticeTop(false);
		
		startActivityWithAnim(MainTabActivity.class);
	}

	public void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) activityContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}
	
	@Override
	protected void initViews() {
		// 标题栏
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTilte().setText("发表现");
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getRightTextBtn().setVisibility(View.VISIBLE);
		topBar.getRightTextBtn().setText("表现列表");
		receiverEdit = (MSEditText) findViewById(R.id.contacts_ed);
		contentEdit = (MSEditText) findViewById(R.id.content_ed);
		receiverLayout = (LinearLayout) findViewById(R.id.receiver_choose_ll);
		goodView = (TextView) findViewById(R.id.good_iv);
		effortView = (TextView) findViewById(R.id.effort_iv);
		sendBtn = (Button) findViewById(R.id.send_btn);
		popupLayout = (RelativeLayout) findViewById(R.id.pop_rl);
		selfWriteButton = (Button) findViewById(R.id.self_write_btn);
		templateListView = (ListView) findViewById(R.id.template_list);
		// The template arrays are loaded once per activity instance.
		if (goodTemplates == null) {
			goodTemplates = this.getResources().getStringArray(
					R.array.performance_template_good_names);
		}
		if (effortTemplates == null) {
			effortTemplates = this.getResources().getStringArray(
					R.array.performance_template_effort_names);
		}

		// Starts with the good templates; restoreInputState switches to effort when the intent
		// says so.
		templateAdapter = new TemplateAdapter(this, goodTemplates);

		templateListView.setAdapter(templateAdapter);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();

		screenHeight = dm.heightPixels;
		// Loads the draft saved by finishEditing. This runs before restoreInputState, which
		// replaces it with the stored keyword when one was parked.
		contentEdit.setText(PreferenceStore.getInstance().getDraft(draftKey, ""));
	}

	@Override
	protected void loadData() {
		// 左侧按钮
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finishEditing();

			}
		});
		// 右侧表现列表
		topBar.getRightTextBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivityWithAnim(ReceivePerformanceScreen.class);
			}
		});

		// 选择对象
		receiverLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing receivers always starts from empty. Content and type go to the store
				// because restoreReceiverContentAndType reads them back from there.
				clearReceiver();
				hideKeyboard();
				ShortcutMessageStore.getInstance().setKeyword(
						contentEdit.getText().toString());
				ShortcutMessageStore.getInstance().setSortType(selectedType);
				Intent intent = new Intent();
				intent.putExtra("isGood", isGood);
				intent.setClass(SendDailyPerformanceScreen.this,
						NoticeSelectReceiverScreen.class);
				startActivity(intent);
			}
		});

		goodView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				hideKeyboard();
				// Picking good sets type 31, shows the good templates and opens the popup.
				selectedType = 31;
				effortView
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.icon_performance_item_effort_unchecked,
								0, 0);
				goodView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_performance_item_good, 0, 0);

				templateAdapter.setTemplates(goodTemplates);
				templateAdapter.notifyDataSetChanged();
				isGood = true;
				togglePopup();
			}
		});

		// Tapping the popup's background closes it.
		popupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				togglePopup();

			}
		});

		effortView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				isGood = false;
				hideKeyboard();
				// Picking effort sets type 32 and swaps in the effort templates before opening the
				// popup.
				selectedType = 32;

				templateAdapter.setTemplates(effortTemplates);
				templateAdapter.notifyDataSetChanged();

				effortView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_performance_item_effort, 0, 0);
				goodView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_performance_item_good_unchecked, 0, 0);
				togglePopup();

			}
		});

		contentEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("dcc", "edit click");
				// Focus is forced first because the keyboard is shown for contentEdit, which must
				// be focused to receive input.
				if (!contentEdit.hasFocus()) {
					contentEdit.setFocusable(true);
					contentEdit.setFocusableInTouchMode(true);
					contentEdit.requestFocus();
					contentEdit.requestFocusFromTouch();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// 新版本可以选择文字进行复制
					contentEdit.setTextIsSelectable(true);
				}
				SendDailyPerformanceScreen.this.showKeyboard();
			}
		});

		contentEdit.setListener(new EmojiconEditText.PasteListener() {

			@Override
			public void onPaste() {
				// Appends the clipboard text to the end of the current content and resets the
				// whole text. The clipboard is read only after hasClipboardText confirms it holds
				// text.
				if (hasClipboardText()) {
					String copyText = getClipboardText();
					contentEdit.setText(contentEdit.getText().append(
							copyText));
				}
			}
		});

		// 发送
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// 1,检查网络状态
				if (!NetworkUtils.checkNetwork(activityContext, true)) {
					return;
				}
				// 2，验证输入参数
				if (checkInput()) {
					// With no type picked (-1), the notice is sent as the type shown: 31 when good, 32 when effort.
					if (selectedType != 31 && selectedType != 32) {
						selectedType = (byte) (isGood ? 31 : 32);
					}
					sendMessage();
				}
			}
		});

		// Closes the popup without using a template and moves focus to the content field.
		selfWriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				togglePopup();
				contentEdit.requestFocus();
			}
		});

		templateListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Replaces any existing content with the chosen template text.
				contentEdit.setText((String) parent.getAdapter().getItem(
						position));
				togglePopup();
			}
		});

	}

	@Override
	public boolean hasClipboardText() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.hasText();
	}

	/**
	 * 获得剪切板里的文字
	 */
	@SuppressWarnings("deprecation")
	@Override
	public String getClipboardText() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText().toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate: the keyboard starts hidden and the layout resizes when it
		// appears.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                 | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityContext = this;
		messageType = 4;

		setContentView(R.layout.daily_performance);

		// initViews builds the views and adapter that loadData and restoreInputState use, so
		// it must run first.
		initViews();
		loadData();
		restoreInputState();
	}

	/** The receiver picker brings this screen back with the new selection and type. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes restoreInputState read the "isGood" extra from this new intent instead
		// of the one the activity started with.
		setIntent(intent);
		restoreInputState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-open progress dialog so it does not outlive the activity's window.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the icons and template set from isGood each time the screen resumes.
		if (goodView != null && effortView != null) {
			if (isGood) {
				effortView
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.icon_performance_item_effort_unchecked,
								0, 0);
				goodView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_performance_item_good, 0, 0);
				templateAdapter.setTemplates(goodTemplates);

			} else {
				effortView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_performance_item_effort, 0, 0);
				goodView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_performance_item_good_unchecked, 0, 0);
				templateAdapter.setTemplates(effortTemplates);
				templateAdapter.notifyDataSetChanged();

			}
		}

	}

	/**
	 * 完成编辑
	 */
	public void finishEditing() {
		// The draft is always saved. If the popup is open, the first press only closes it;
		// otherwise the screen resets and leaves.
		if (contentEdit.getText().toString()!=null){
			PreferenceStore.getInstance().saveDraft(draftKey,
					contentEdit.getText().toString());
		}


		if (popupLayout.getVisibility() == View.VISIBLE) {
			popupLayout.setVisibility(View.GONE);
		} else {
			resetAndExit();
		}

	}

	/**
	 * Holds a reference to the current template array. setTemplates does not notify, so callers
	 * that need a redraw call notifyDataSetChanged. Every row reports id 0.
	 */
	public class TemplateAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] templates;

		public TemplateAdapter(Context context, String[] templateNames) {
			inflater = LayoutInflater.from(context);
			this.templates = templateNames;
		}

		public void setTemplates(String[] templates) {
			this.templates = templates;
		}

		@Override
		public int getCount() {

			return templates.length;
		}

		@Override
		public Object getItem(int position) {

			return templates[position];
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TemplateViewHolder holder;
			// Recycled rows reuse the holder stored in the view tag, so the lookup is done only
			// once per inflated row.
			if (convertView == null) {
				holder = new TemplateViewHolder();
				convertView = inflater.inflate(
						R.layout.performance_template_item, parent, false);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.content_tv);
				convertView.setTag(holder);

			} else {
				holder = (TemplateViewHolder) convertView.getTag();
			}
			String temp = templates[position];
			holder.contentView.setText(temp);
			return convertView;
		}

		private class TemplateViewHolder {
			public TextView contentView;
		}

	}
}
