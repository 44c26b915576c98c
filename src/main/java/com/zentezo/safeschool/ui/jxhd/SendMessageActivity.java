/*
 * Composes a text message and sends it, at once or at a chosen time, to recipients held in the
 * shared GlobalContext list app.jypbUsers, which ContactsSelect fills. onResume turns that list
 * into the names shown in contactText. The top bar's right text opens a mode dialog, and the
 * scheduled path goes through showTimePicker before reaching sendMessage. sendMessage joins
 * recipient uids, posts the request and reacts to the server's reply text. onCreate must run
 * initViews before loadData and initListeners, because both use the views it looks up.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.StringResultManager;
import com.zentezo.safeschool.model.JypbUser;
import com.zentezo.safeschool.utils.ClickUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.safeschool.wheelview.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 短信发送界面
 */
public class SendMessageActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Public and not read in the shown code; the recipients actually sent come from app.jypbUsers.
	 */
	public   ArrayList<JypbUser> userList = new ArrayList<JypbUser>();
	public  Map<String, String> paramMap = new HashMap<String, String>();
	
	private TopBarView topBar;   //标题导航条
	
	private TextView contactText;   //联系人信息
	
	private Button contactsButton;   //号码簿按钮
	
	private EditText messageInput;   //短信信息
	
	private GlobalContext app;
	
	private String contactNames;   //联系人拼接显示
	
	private TextView wordCountText; //还可以输入字数
	
	private CharSequence inputText;  //输入框当前内容
	
	private int maxLength = 260; //最大字数为260
	
	private Dialog sendDialog; //显示发送对话框
	
	private StringBuffer sendTimeBuffer; //定时发送时间
	
	/**
	 * Set by the mode dialog's radio list; the index of the picked item doubles as the mode value.
	 */
	private int sendMode = 0; //发送方式：0为立即发送，1为定时发送
	
	private void showSendModeDialog(){
		final String[] items = { getString(R.string.send_bt_immediate),
				getString(R.string.send_bt_settime) };
		// 是否选中的数据
		final boolean[] checks = new boolean[] { true, false };
		new AlertDialog.Builder(this)
				.setTitle("请选择发送方式")
				.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendMode = which;
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// sendMode holds the last radio choice; it stays 0 if the user
								// never touches the list, matching the item checked by default.
								if(sendMode==0){
									//立即发送
									sendMessage( 0, "" );
								}else{
									//定时发送
									String msgStr = messageInput.getText().toString();
									// The scheduled path checks the message before opening the
									// picker, so an empty message never gets as far as choosing a
									// time; sendMessage repeats the check anyway.
									if (msgStr == null
											|| "".equals(msgStr.trim())) {
										showToastRes( R.string.msg_not_empty);
										return;
									}
									// Recipients are checked through the displayed names rather
									// than app.jypbUsers; onResume keeps the two in step.
									if(contactText.getText().toString()==null||"".equalsIgnoreCase(contactText.getText().toString().trim())){
										showToastRes( R.string.please_add_receiver);
									}else{
										showTimePicker();
									}
								}
							}
						}).show();
	}
	
	/**
	 * 事件监听，数字显示变化
	 */
	@SuppressLint("NewApi")
	private void initListeners() {
		// 点击右边事件
		topBar.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSendModeDialog();
				// show() returns without waiting for the user, so this reset runs as soon as the
				// dialog appears, before any choice is made.
				sendMode= 0;
			}
		});
		
		// 选择号码簿按钮监听
		contactsButton.setOnClickListener(this);
		
		//去掉长按显示粘贴框
		messageInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {  
			        // Returning false from onCreateActionMode stops the text-selection menu from
			        // opening; together with the two calls below, this blocks copy and paste in
			        // the message box.
			        @Override    
			        public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {    
			            return false;
			        }      
			        @Override    
			        public void onDestroyActionMode(ActionMode arg0) {    
			        }   
			        @Override    
			        public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {    
			            return false;    
			        }   
			        @Override    
			         public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {    
			              return false;    
			        }    
			   });
		messageInput.setLongClickable(false);
		
		messageInput.setTextIsSelectable(false);
		
		// 给输入框添加接听器
		messageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// The count shows characters left, e.g. 15 typed characters give "245/260".
				int editlen = arg0.length();
				int len = maxLength - editlen;
				wordCountText.setText(len + "/260");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest content; the counter uses afterTextChanged instead.
				inputText = s;
			}

		});
	}
	
	
	/** 初始化View */
	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getRightText().setText(R.string.send_bt);
		topBar.getTitle().setText(R.string.sendmsg_title);
		wordCountText = (TextView) findViewById(R.id.font_number);
		contactText = (TextView) findViewById(R.id.input_contact);
		messageInput = (EditText) findViewById(R.id.input_message);
		contactsButton = (Button) findViewById(R.id.SelectContacts);
		
		// Starts at the full allowance, matching what afterTextChanged shows for an empty box.
		wordCountText.setText(260 + "/" + 260);
	}
	
	
	/** 加载数据 */
	@Override
	protected void loadData() {
		// 点击上面左边退出事件
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
		
		
		// 选择号码簿
		contactsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(app, ContactsSelect.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
	}
	
	
	/**
	 * 发送短信
	 * type 发送类型，0 为及时发送，1 表示定时发送
	 * sendTime 发送时间yyyy-mm-dd HH:mm:ss 格式
	 */
	public void sendMessage( final int type, String sendTime ) {
		Logger.log("发送的时间为",sendTime);
		String msgStr = messageInput.getText().toString();
		if (msgStr == null || "".equals(msgStr.trim())) {
			showToastRes( R.string.msg_not_empty);
			return;
		}
		String receiverIds = "";
		String chatRelation="";
		// Each uid gets a trailing comma, e.g. uids 12 and 34 give "12,34,"; an empty list leaves
		// both strings empty.
		for(int i=0;i<app.jypbUsers.size();i++){
			JypbUser jp=app.jypbUsers.get(i);
			if(i==0)chatRelation=jp.getType();  //只取第一个接收者关系
			receiverIds += jp.getUid()+",";
		}
		// receiverIds is still the literal "" only when the list is empty. So a non-empty list
		// always reaches the substring, which strips the trailing comma.
		if(receiverIds !=""){
			// Drops the final comma: "12,34," becomes "12,34".
			receiverIds = receiverIds.substring(0,receiverIds.length()-1);
		}else{
			showToastRes(R.string.please_add_receiver);
			return;
		}
		//避免快速双击多次发送
		if (ClickUtils.isFastDoubleClick()) {
			showToastRes( R.string.forbid_send_again);
			return;
		}
		
		Logger.log( "SendMessageActivity--->", app.getUserEntity().getUserId()
				+ "---"+chatRelation+"---" + receiverIds + "---" + msgStr + "---0---"+ sendTime);
		
		HttpEntity entity = ApiRequestBuilder.buildMessageEntity(""+ app.getUserEntity().getUserId(),
				""+chatRelation, receiverIds, msgStr, type, sendTime);
		
		Logger.log("SendMessageActivity", receiverIds);
		
		StringResultManager stringResultManager = new StringResultManager(
				this, ServerUrls.safeSchoolApiUrl,
				"sendMessage");
		stringResultManager.setListener(new BaseHttpManager.ResponseCallback(){

			@Override
			public void onCancel() {
				hideLoading();
				if (sendDialog != null) {
					sendDialog.cancel();
				}
			}

			@Override
			public void onFailure2(String a) {
				hideLoading();
				showToast(a);
				if (sendDialog != null) {
					sendDialog.cancel();
				}
			}

			@Override
			public void onStart() {
				showLoading(getString(R.string.sending));
			}

			@Override
			public void onSuccess2(Object r) {
				// The reply is cast to String, so this relies on StringResultManager delivering
				// text.
				handleSendResult((String)r);
			}
			
			private void handleSendResult( String data ) {
				hideLoading();
				// A null reply only hides the loading indicator; nothing else changes.
				if(data==null){
					return;
				}
				String result = data;
				// Two replies are matched exactly and success by substring; any other reply text
				// only hides the loading indicator.
				if(result.equalsIgnoreCase("查询不到短信接收人")){
					showShortToast("查询不到短信接收人");
					// Clearing the shared selection makes the user pick recipients again;
					// contactText keeps the old names until the next onResume.
					app.jypbUsers.clear();
					app.extraMap.clear();
				}else if(result.equalsIgnoreCase("定时短信时间小于当前系统时间")){
					// Leaves the message and recipients in place, so the user can pick a new time
					// and send again.
					showShortToast("定时短信时间小于当前系统时间,请重新选择时间");
				}else if(result.contains("短信发送成功")){
					if(type==1){
						// type 1 only comes from showTimePicker, which fills sendTimeBuffer just
						// before calling sendMessage.
						showToast("短信将于"+sendTimeBuffer.toString()+"发送");
					}
					//清空输入的内容
					messageInput.setText("");
					// Both the screen and the shared lists are cleared, so the next message starts
					// with no recipients.
					contactText.setText("");
					app.jypbUsers.clear();
					app.extraMap.clear();
					showCustomToast( R.string.send_ok);
				}
			}
		});
		stringResultManager.postEntity(entity);
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {

		// Consumes the back key by returning true, closing with the same roll-down animation as
		// the top bar's left button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.roll_down);
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.SelectContacts: {
					Intent intent = new Intent();
					intent.setClass(this, ContactsSelect.class);
					startActivity(intent);
				break;
			}
		}
	}

	/** Activity创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyhd_sendmsg);// 短信编辑界面
		app = GlobalContext.getInstance();
		initViews();
		loadData();
		initListeners();
	}

	
	@Override
	protected void onDestroy() {
		// The selection lives in the application-wide GlobalContext, so it is cleared here;
		// otherwise it would carry over to the next time this screen opens.
		app.jypbUsers.clear();
		app.extraMap.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs again on each return from ContactsSelect and rebuilds the names, e.g. users A and B
		// give "A;B;".
		StringBuilder sb=new StringBuilder();
		Iterator iterator=app.jypbUsers.iterator();
		while (iterator.hasNext()) {
			JypbUser jypbUser = (JypbUser) iterator.next();
			sb.append(jypbUser.getUname()+";");
		}
		contactNames=sb.toString();
		contactText.setText(contactNames);
		super.onResume();
	}
	
	public void showTimePicker(){
		// The picker opens at the current year, month, day, hour and minute.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DateTimePickerDialog dDlg = new DateTimePickerDialog(this, 2, new DateTimePickerDialog.OnWheelSelectedListener() {
			@Override
			public void onSelected(int year, int month, int day,int hour,int minute) { 
				 Logger.log("获取的时间是?",year+"---"+month+"--"+day+"--"+hour+"--"+minute);
				 sendTimeBuffer = new StringBuffer();
				 // The time is built as date, two spaces, then zero-padded time with seconds fixed
				 // at 00; for example, hour 9 and minute 5 end as "09:05:00".
				 sendTimeBuffer.append(String.format("%d-%02d-%02d", year, month, day));
				 sendTimeBuffer.append("  ");
				 sendTimeBuffer.append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)).append( ":00" ) ;
				 // Picking a time sends right away, with no further confirmation step.
				 sendMessage( 1,sendTimeBuffer.toString());
				}
         }, 
         calendar.get(Calendar.YEAR), 
         calendar.get(Calendar.MONTH),
         calendar.get(Calendar.DAY_OF_MONTH), 
         calendar.get(Calendar.HOUR_OF_DAY), 
         calendar.get(Calendar.MINUTE));
		dDlg.show();
	}
	
}
