/*
 * Lets the user pick message recipients from one of two pages of a ScrollLayout: a group list on
 * screen 0 and a contact list on screen 1, which tabIndex calls 2 and 1. restoreSelection takes
 * the earlier selection and the cached lists from GlobalContext, and the names of the selected
 * users are shown in a read-only field. Tab clicks and ScrollLayout size callbacks both switch
 * pages, and each clears the selection when the kind of page changes. Done hands selectedUsers and
 * selectedUsersMap back through GlobalContext, while the top-bar back button hands them back
 * emptied.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.FinishCallback;
import com.zentezo.safeschool.callback.SizeCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.GroupListManager;
import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.model.JypbUser;
import com.zentezo.safeschool.scroll.layout.ScrollLayout;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.views.contacts.GroupContactsLayout;
import com.zentezo.safeschool.views.contacts.GroupListLayout;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * 选择联系人界面
 */
public class ContactsSelect extends BaseActivity implements OnClickListener,
        FinishCallback, SizeCallback{

	private TopBarView topBar;
	private ScrollLayout contentScroll;
	private EditText selectedInput;
	protected LinearLayout tab1Layout;
	protected LinearLayout tab2Layout;
	private TextView tab1Title = null;
	private TextView tab2Title = null;
	private GroupListLayout groupAdapter;
	private GroupContactsLayout friendAdapter;
	/**
	 * After a successful loadContactList, groupModels and friendModels refer to the same list;
	 * restoreSelection instead takes them from globalContext.groupListA and groupListB.
	 */
	private List<GroupModel> groupModels;//分组列表模型
	private List<GroupModel> friendModels;//联系人列表模型
	public GlobalContext globalContext = null;
	/**
	 * restoreSelection replaces this list with globalContext.jypbUsers. After that, clear()
	 * here empties the list held by GlobalContext as well.
	 */
	public ArrayList<JypbUser> selectedUsers = new ArrayList<JypbUser>();
	/**
	 * Every page switch replaces this with a new empty map, so the map in globalContext.extraMap
	 * changes only when Done or the top-bar back button assigns this field to it.
	 */
	public Map<String, String> selectedUsersMap = new HashMap<String, String>();
	/**
	 * 2 means the group page (screen 0, reached by tab1) and 1 means the contact page (screen 1,
	 * reached by tab2); restoreSelection can override this default.
	 */
	private int tabIndex = 1;// 切换用户
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yxt_add_contact);
		globalContext = GlobalContext.getInstance();
		selectedUsers = new ArrayList<JypbUser>();
		// initViews must run first, because restoreSelection writes into selectedInput.
		initViews();
		loadData();
		// restoreSelection may change tabIndex, so it has to run before the branch below picks the
		// starting page.
		restoreSelection();
		if(tabIndex == 2){
			contentScroll.setToScreen(0);
			// A cached list is shown directly; otherwise a request is sent, and its onSuccess2
			// fills whichever page tabIndex names.
			if (groupModels != null && groupModels.size()>0) {
				groupAdapter.setGroups(groupModels);
			} else {
				loadContactList();
			}
			tab1Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_pressed));
			tab2Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_normal));
			tab1Layout.setBackgroundResource(R.drawable.tab_button_p);
			tab2Layout.setBackgroundResource(R.drawable.tab_button_n);
		}else  if(tabIndex == 1){
			contentScroll.setToScreen(1);
			if (friendModels !=null && friendModels.size()>0) {
				friendAdapter.setGroups(friendModels);
			} else{
				loadContactList();
			}
			tab1Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_normal));
			tab2Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_pressed));
			tab1Layout.setBackgroundResource(R.drawable.tab_button_n);
			tab2Layout.setBackgroundResource(R.drawable.tab_button_p);
		}
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getRightText().setText(getString(R.string.done));
		topBar.getTitle().setText(R.string.add_contacts_title);

		tab1Title = (TextView) findViewById(R.id.tab1Title);
		tab2Title = (TextView) findViewById(R.id.tab2Title);
		contentScroll = (ScrollLayout) findViewById(R.id.scrolllayout);
		contentScroll.setSizeCallback(this);
		tab1Layout = (LinearLayout) findViewById(R.id.tab1);
		tab2Layout = (LinearLayout) findViewById(R.id.tab2);
		selectedInput = (EditText) findViewById(R.id.contacts_selected_list);
		// TYPE_NULL keeps the soft keyboard away. The field only displays the names written by
		// onFinish and restoreSelection.
		selectedInput.setInputType(InputType.TYPE_NULL);

		// 分组
		groupAdapter = new GroupListLayout(this, R.layout.group_content);
		// 联系人
		friendAdapter = new GroupContactsLayout(this, R.layout.friend_content);
		contentScroll.addView(groupAdapter.getView());
		contentScroll.addView(friendAdapter.getView());
	}

	@Override
	public void onClick(View v) {
		// Tab1 opens the group page. Leaving the contact kind (tabIndex 1) empties the selection
		// in place and onFinish blanks the name field.
		if (v == tab1Layout) {
			//选择的不是一个分组人群，清空选择列表
			if(tabIndex == 1){
				selectedUsers.clear();
				onFinish();
				tabIndex = 2;
			}

			contentScroll.snapToScreen(0);
			tab1Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_pressed));
			tab2Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_normal));
			tab1Layout.setBackgroundResource(R.drawable.tab_button_p);
			tab2Layout.setBackgroundResource(R.drawable.tab_button_n);
			selectedUsersMap = new HashMap<String, String>();
			if (groupModels != null && groupModels.size()>0) {
				groupAdapter.setGroups(groupModels);
			} else if(globalContext.getUserEntity().getuserRole()>1){
				loadContactList();
			}
		} else if (v == tab2Layout) {
			// Mirrors the tab1 branch: moving from groups (2) to contacts (1) clears the selection
			// first.
			if(tabIndex ==2){
				selectedUsers.clear();
				onFinish();
				tabIndex = 1;
			}
			contentScroll.snapToScreen(1);
			tab1Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_normal));
			tab2Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_pressed));
			tab1Layout.setBackgroundResource(R.drawable.tab_button_n);
			tab2Layout.setBackgroundResource(R.drawable.tab_button_p);
			selectedUsersMap = new HashMap<String, String>();
			if (friendModels !=null && friendModels.size()>0) {
				friendAdapter.setGroups(friendModels);
			} else {
				loadContactList();
			}
		}
	}

	@Override
	protected void loadData() {
		// Only wires the tab and top-bar listeners; it loads no data itself.
		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);

		// 返回联系人上级页面
		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The list and map are emptied before they are published, so the caller sees no
				// selection. If they are the objects taken from GlobalContext, the earlier
				// selection is emptied in place too.
				selectedUsers.clear();
				selectedUsersMap.clear();
				globalContext.jypbUsers = selectedUsers;
				globalContext.extraMap = selectedUsersMap;
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
		// 完成选择联系人
		topBar.getRightText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info("ContactsActivity", "ok");
				// Done publishes the live list and map objects as the result of the selection.
				globalContext.jypbUsers = selectedUsers;
				globalContext.extraMap = selectedUsersMap;
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});

	}

	// 显示选择的联系人的名称
	@Override
	public void onFinish() {
		// Rebuilds the field from selectedUsers and keeps only the first user for each uid.
		// Example: A(uid 1), B(uid 2), A(uid 1) gives "A;B;" with a trailing separator, and an
		// empty list gives an empty field.
		selectedInput.setText("");
		StringBuilder sele = new StringBuilder();
		//添加去重功能
		Set<String> userIds = new HashSet<String>();
		for (JypbUser u : selectedUsers) {
			if(userIds.add(u.getUid())){
				sele.append(u.getUname()).append(";");
			}
		}
		selectedInput.setText(sele.toString());
	}

	// 加载联系人列表数据
	private void loadContactList() {
		// Without a logged-in user entity, nothing is requested and no loading dialog appears.
		if (globalContext.getUserEntity() != null) {
			Logger.debug("ContactsSelect",
					"userId" + globalContext.getUserEntity().getUserId()
							+ "--UserRole:"
							+ globalContext.getUserEntity().getuserRole()+"--SchoolId:"+globalContext.getUserEntity().getSchoolId());
			// The request carries the user id and role as strings, plus the school id.
			HttpEntity entity = ApiRequestBuilder.buildRoleSchoolEntity(""
					+ globalContext.getUserEntity().getUserId(), ""
					+ globalContext.getUserEntity().getuserRole(), globalContext.getUserEntity().getSchoolId());

			GroupListManager contactListManager = new GroupListManager(this,
					ServerUrls.safeSchoolApiUrl, "getContactList");
			contactListManager
					.setListener(new BaseHttpManager.ResponseCallback<List<GroupModel>>() {
						@Override
						public void onStart() {
							showLoading(getString(R.string.loading_data));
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
						public void onSuccess2(List<GroupModel> obj) {
							hideLoading();
							if (obj != null) {
								// A null result leaves the lists and pages as they were. A
								// non-null result, even an empty one, replaces both lists and is
								// cached in globalContext.groupListB for the next time the screen
								// opens.
								friendModels = obj;
								Logger.debug("ContactsSelect", ""
										+ (obj.isEmpty() ? "" : obj.get(0).getGroupId()));
								groupModels = friendModels;
								// Only the page named by the current tabIndex is filled; the other
								// page gets the list the next time it is switched to.
								if (tabIndex == 1) {
									friendAdapter
											.setGroups(friendModels);
								} else if (tabIndex == 2) {
									groupAdapter
											.setGroups(groupModels);
								}
								globalContext.groupListB = friendModels;
							}
						}
					});
			contactListManager.postEntity(entity);
		}
	}

	private void restoreSelection() {
		groupModels = globalContext.groupListA;
		friendModels = globalContext.groupListB;
		selectedUsers = globalContext.jypbUsers; // 选中的名字列表
		selectedUsersMap = globalContext.extraMap;
		StringBuffer contactName = new StringBuffer();
		//添加去重功能
		Set<String> userIds = new HashSet<String>();
		// i counts iterations, so only the first user's type sets tabIndex. Integer.parseInt
		// throws NumberFormatException for a non-numeric type, and an empty selection keeps the
		// default.
		int i =1;
		for (JypbUser u : selectedUsers) {
			if (i == 1) {
				tabIndex = Integer.parseInt(u.getType());
			}
			// Uses the same uid de-duplication and ";" format as onFinish.
			if(userIds.add(u.getUid())){
				contactName.append(u.getUname()).append(";");
			}
			i++;
		}
		selectedInput.setText(contactName.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes without assigning globalContext.jypbUsers or extraMap,
		// unlike the top-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.roll_down);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		// 屏幕未切换时不处理
		if (w == h) {
			return;
		}
		switch (h) {
		// Screen 1 is the contact page; these steps match the tab2 click.
		case 1:
			//选择跨组时，，必须清空选择项
			if(tabIndex == 2){
				selectedUsers.clear();
				onFinish();
				tabIndex = 1;
			}
			contentScroll.snapToScreen(1);
			tab1Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_normal));
			tab2Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_pressed));
			tab1Layout.setBackgroundResource(R.drawable.tab_button_n);
			tab2Layout.setBackgroundResource(R.drawable.tab_button_p);
			selectedUsersMap = new HashMap<String, String>();
			if (friendModels !=null && friendModels.size()>0) {
				friendAdapter.setGroups(friendModels);
			} else {
				loadContactList();
			}
			break;
		// Screen 0 is the group page. Unlike the tab1 click, a missing group list is loaded only
		// for roles greater than 2.
		case 0:
			if(tabIndex == 1){
				selectedUsers.clear();
				onFinish();
				tabIndex = 2;
			}
			contentScroll.snapToScreen(0);
			tab1Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_pressed));
			tab2Title.setTextColor(this.getResources().getColor(
					R.color.tab_title_color_normal));
			tab1Layout.setBackgroundResource(R.drawable.tab_button_p);
			tab2Layout.setBackgroundResource(R.drawable.tab_button_n);
			selectedUsersMap = new HashMap<String, String>();
			if (groupModels != null && groupModels.size()>0) {
				groupAdapter.setGroups(groupModels);
			} else if (globalContext.getUserEntity().getuserRole() > 2) {
				loadContactList();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list is fetched
		// again even when a cached one is already shown.
		loadContactList();
	}
}
