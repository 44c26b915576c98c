/*
 * Lets the user choose who can see a post: a fixed "公开" entry at position 0 and the contact groups
 * from ContactStore, each group expandable to its users. Tick states are kept in two parallel
 * lists, groupCheckStates and childCheckStates, indexed the same way as the adapter's groups and
 * children. showGroups rebuilds all of them together. Every tick change routes through addUser and
 * removeUser, so selectedUsers holds the JypbUser entries for the ticked users. The top bar's OK
 * button copies the selection and the public flag into GlobalContext and returns the list as the
 * activity result.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.model.JypbUser;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicSelectRange extends BaseActivity {
	private TopBarView topBar;

	private ExpandableListView expandList;

	/**
	 * 群组列表，每组G_CB CheckBox是否选中状态
	 */
	private List<Map<String, Boolean>> groupCheckStates = new ArrayList<Map<String, Boolean>>();

	/**
	 * 子联系人是列表，每个分组下所有联系人 是否选中状态
	 */
	private List<List<Map<String, Boolean>>> childCheckStates = new ArrayList<List<Map<String, Boolean>>>();

	private RangeAdapter adapter;
	public GlobalContext app = null;

	private List<GroupModel> groups = new ArrayList<GroupModel>();

	public ArrayList<JypbUser> selectedUsers = new ArrayList<JypbUser>();

	private void initContactGroups() {
		loadContactGroups();
	}

	/**
	 * 加载联系人分组，第一项为"公开"。
	 */
	private void loadContactGroups() {

		// With no groups loaded, only the toast is shown and the list stays empty; showGroups is
		// never called.
		if (ContactStore.getInstance(context).groupModels == null) {
			showCustomToastText(getString(R.string.tip_no_dynamic_select_rang));
		} else {
			GroupModel gm = new GroupModel("kongkai", "公开", "0");
			groups.addAll(ContactStore.getInstance(context).groupModels);
			// The "公开" entry is inserted after the real groups are added, so every real group is
			// shifted by one position; position 0 is special throughout the adapter.
			groups.add(0, gm);
			showGroups(groups);
		}

	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.topBarView);
		topBar.getTitle().setText(R.string.dynamice_rang_select);

		topBar.getRlRightText().setVisibility(View.VISIBLE);
		topBar.getRightText().setText(R.string.ok);

		expandList = (ExpandableListView) findViewById(R.id.expand_contact);
		adapter = new RangeAdapter(DynamicSelectRange.this);
		expandList.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_seclect_activity);
		app = GlobalContext.getInstance();
		selectedUsers = new ArrayList<JypbUser>();

		// The order matters: initViews creates topBar and the adapter before loadData attaches
		// listeners to topBar and showGroups fills adapter.groups.
		initViews();
		loadData();
		initContactGroups();
	}

	/**
	 * 重新显示群组列表，通常后台数据更新后调用
	 */
	public void showGroups(List<GroupModel> list) {
		// All four lists are cleared together so that index i in groupCheckStates and
		// childCheckStates always matches adapter.groups and adapter.children.
		adapter.children.clear();
		adapter.groups.clear();
		groupCheckStates.clear();
		childCheckStates.clear();
		GroupModel gm = null;

		for (int i = 0; i < list.size(); i++) {
			gm = list.get(i);
			Logger.debug("FriendList", gm.getList() + "");

			adapter.groups.add(gm);
			Map<String, Boolean> map = new HashMap<String, Boolean>();

			// The public entry starts ticked, so with no further input the OK button accepts an
			// empty user list.
			if (i == 0) {
				map.put("G_CB", true);
			} else {
				map.put("G_CB", false);
			}
			groupCheckStates.add(map);
			List<Map<String, Boolean>> childMapList = new ArrayList<Map<String, Boolean>>();
			final ArrayList<UserEntity> children = new ArrayList<UserEntity>();

			// Position 0 gets one child state entry but an empty children list, so
			// getChildrenCount(0) is 0 and that state is never drawn.
			if (i == 0) {
				Map<String, Boolean> childMap = new HashMap<String, Boolean>();
				childMap.put("C_CB", false);
				childMapList.add(childMap);
				childCheckStates.add(childMapList);
				adapter.children.add(children);
			} else {
				// Each user gets one "C_CB" map in the same order as children, which lets
				// childPosition index both lists.
				for (UserEntity child : (ArrayList<UserEntity>) gm.getList()) {
					Map<String, Boolean> childMap = new HashMap<String, Boolean>();
					childMap.put("C_CB", false);

					childMapList.add(childMap);
					children.add(child);
				}
				childCheckStates.add(childMapList);
				adapter.children.add(children);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});

		topBar.getRightText().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The backup and public flag are written to GlobalContext before validation, so
				// they are updated even when the toast below is shown.
				app.jypbUserBackup = selectedUsers;
				Boolean isCheckedPublic = groupCheckStates.get(0).get("G_CB");
				app.flagBoolean = isCheckedPublic;
				// The OK button is accepted with no users only when the public entry is ticked.
				// For example, no ticked users with public unticked shows the toast and keeps the
				// screen open.
				if (selectedUsers.size() == 0 && !isCheckedPublic) {
					showCustomToastText("请先选择可见范围");
				} else {

					Intent intent = new Intent();
					Bundle bl = new Bundle();
					// The chosen users travel back to the caller under "selectedUserList" as a
					// parcelable list.
					bl.putParcelableArrayList("selectedUserList", selectedUsers);
					intent.putExtras(bl);

					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, R.anim.roll_down);
				}
			}
		});

	}

	/**
	 * 
	 * <h1>RangeAdapter</h1>
	 * <p>
	 * ExpandableListView的Adapter
	 * </p>
	 * 
	 */
	public class RangeAdapter extends BaseExpandableListAdapter {
		public ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
		public ArrayList<ArrayList<UserEntity>> children = new ArrayList<ArrayList<UserEntity>>();
		private LayoutInflater inflater;
		protected Context context;
		/**
		 * 44 is only a default value; the constructor replaces it with the dimension resource in
		 * pixels before any row is drawn.
		 */
		int avatarSize = 44;

		public RangeAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			avatarSize = context.getResources().getDimensionPixelSize(
					R.dimen.select_range_avatar_dimen);
		}

		/**
		 * 设置子级节点的选中状态。
		 * 
		 * @param group
		 * @param groupPostion
		 * @param isChecked
		 */
		private void setChildrenChecked(GroupModel group, int groupPostion,
				Boolean isChecked) {
			// Sets every child tick of the group at groupPostion; the user sync below walks the
			// list of the group passed in, which need not be the group at groupPostion.
			int childrenCount = childCheckStates.get(groupPostion).size();
			for (int i = 0; i < childrenCount; i++) {
				childCheckStates.get(groupPostion).get(i).put("C_CB", isChecked);
			}
			// 选中或取消一个分组时，同步已选用户列表。
			if (group.getList() != null) {
				JypbUser jp = null;
				for (UserEntity ue : group.getList()) {
					// Each user is wrapped with an id of userId@role, for example user 15 with
					// role 2 gives "15@2", and with the group id as a string.
					jp = new JypbUser(
							ue.getUserId() + "@" + ue.getuserRole(),
							ue.getMobile(), ue.getUserName(),
							ue.getuserRole(), group.getGroupId() + "", "1");

					if (isChecked) {
						addUser(jp);
					} else {
						removeUser(jp);
					}
				}
			}
		}

		private void addUser(JypbUser ue) {
			// A linear scan compares getUid and getGnum, ignoring case; a match skips the add, so
			// ticking a group twice never duplicates an entry.
			boolean flag = false;
			int len = selectedUsers.size();
			for (int j = 0; j < len; j++) {
				JypbUser u = selectedUsers.get(j);
				if (u.getUid().equalsIgnoreCase(ue.getUid())
						&& u.getGnum().equalsIgnoreCase(ue.getGnum())) {
					flag = true;
					break;
				} else {
					flag = false;
				}
			}
			Logger.info("状态", flag + "");
			if (!flag) {
				selectedUsers.add(ue);
			}
		}

		private void removeUser(JypbUser ue) {

			int len = selectedUsers.size();
			// Only the first match is removed, and the loop returns immediately so the shrinking
			// list is not indexed past its new end.
			for (int j = 0; j < len; j++) {
				JypbUser u = selectedUsers.get(j);
				if (u.getUid().equalsIgnoreCase(ue.getUid())
						&& u.getGnum().equalsIgnoreCase(ue.getGnum())) {
					selectedUsers.remove(j);
					return;
				}
			}
		}

		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				final ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rang_select_child_item,
						null);
			} else {
				notifyDataSetChanged();
			}
			final GroupModel group = (GroupModel) getGroup(groupPosition);
			final UserEntity child = (UserEntity) getChild(groupPosition,
					childPosition);

			TextView text = (TextView) convertView.findViewById(R.id.username);
			TextView mobileTextView = (TextView) convertView
					.findViewById(R.id.mobile);
			CheckBox childCB = (CheckBox) convertView
					.findViewById(R.id.user_cb);

			if (child != null) {
				childCB.setChecked(childCheckStates.get(groupPosition).get(
						childPosition).get("C_CB"));

				text.setText(child.getUserName());

				ImageView userHeadLogo = (ImageView) convertView
						.findViewById(R.id.userHeadLogo);

				Glide.with(context).load(child.getHeadImage())
						.override(avatarSize, avatarSize)
						.placeholder(R.drawable.avatar_default)
						.into(userHeadLogo);

				mobileTextView.setText(child.getMobile());

				/**
				 * child checkbox 全部选中时，相应group check box 也选中
				 */
				childCB.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Any individual tick drops the public choice, keeping public and user
						// selections exclusive.
						groupCheckStates.get(0).put("G_CB", false);
						JypbUser jp = new JypbUser(child.getUserId() + "@"
								+ child.getuserRole(), child.getMobile(),
								child.getUserName(), child.getuserRole(),
								group.getGroupId() + "", "1");
						// The stored state, not the CheckBox, decides the toggle, because a
						// recycled row's CheckBox may still show another row's state.
						if (childCheckStates.get(groupPosition).get(
								childPosition).get("C_CB")) {
							childCheckStates.get(groupPosition)
									.get(childPosition).put("C_CB", false);

							// Unticking one user also unticks the group, since the group is no
							// longer fully selected.
							if (groupCheckStates.get(groupPosition).get("G_CB")) {
								groupCheckStates.get(groupPosition).put("G_CB",
										false);
							}
							removeUser(jp);
						} else {
							childCheckStates.get(groupPosition).get(childPosition)
									.put("C_CB", true);
							int childrenCount = childCheckStates
									.get(groupPosition).size();
							int i = 0;
							// Counts ticked children; for a group of 3 with 2 already ticked,
							// ticking the third gives i = 3 = childrenCount, so the group is
							// ticked too.
							for (int index = 0; index < childrenCount; index++) {
								if (childCheckStates.get(groupPosition)
										.get(index).get("C_CB")) {
									i++;
								}
							}
							if (i == childrenCount) {
								groupCheckStates.get(groupPosition).put("G_CB",
										true);
							}
							addUser(jp);
						}
						// Redraws so the group row's CheckBox reflects the group state just
						// changed.
						notifyDataSetChanged();
					}
				});

			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.range_explist_group,
						null);
			}

			final GroupModel group = (GroupModel) getGroup(groupPosition);
			TextView text = (TextView) convertView
					.findViewById(R.id.groupname);

			String groupname = group.getGroupName();
			// Group types "2" and "3" are renamed only when the current user's role is 2;
			// otherwise the group's own name is shown.
			String categroyStr = group.getGroupType();//2 是同班家长，3 带班老师
			if("2".equals(categroyStr) && (GlobalContext.getInstance().getUserEntity().getuserRole()==2)){
				groupname="同班家长";
			}else if("3".equals(categroyStr) && (GlobalContext.getInstance().getUserEntity().getuserRole()==2)){
				groupname="带班老师";
			}

			text.setText(groupname);
			final CheckBox groupCheckBox = (CheckBox) convertView
					.findViewById(R.id.groupCheckBox);

			groupCheckBox.setChecked(groupCheckStates.get(groupPosition).get(
					"G_CB"));

			ImageView indicator = (ImageView) convertView
					.findViewById(R.id.groupindicate);
			// The public entry has no children, so no expand arrow is shown for it.
			if (groupPosition == 0) {
				indicator.setVisibility(View.INVISIBLE);
			} else {

				indicator.setVisibility(View.VISIBLE);

				if (isExpanded) {
					indicator
							.setBackgroundResource(R.drawable.list_close_arrow);
				} else {
					indicator.setBackgroundResource(R.drawable.list_open_arrow);
				}
			}
			groupCheckBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The CheckBox has already toggled on click, so isChecked is the new state and
					// is stored before the public flag is tested.
					Boolean isChecked = groupCheckBox.isChecked();

					groupCheckStates.get(groupPosition).put("G_CB", isChecked);

					// If the public entry is now unticked, the click is a plain group toggle. This
					// covers unticking position 0 itself, which only clears its single placeholder
					// child state.
					if (!groupCheckStates.get(0).get("G_CB")) {
						groupCheckStates.get(groupPosition).put("G_CB",
								isChecked);
						setChildrenChecked(group, groupPosition, isChecked);
					} else {
						// Ticking the public entry collapses every other group, unticks it and its
						// children, and empties selectedUsers.
						if (groupPosition == 0) {
							// parent is the ExpandableListView hosting this adapter, so the cast
							// gives access to collapseGroup.
							ExpandableListView listView = (ExpandableListView) parent;

							int groupCount = RangeAdapter.this.getGroupCount();
							for (int i = 1; i < groupCount; i++) {
								listView.collapseGroup(i);

								groupCheckStates.get(i).put("G_CB", false);
								setChildrenChecked(group, i, false);
								selectedUsers.clear();
							}
						} else {
							// A real group clicked while public is ticked unticks public first,
							// then applies the group toggle to its children and to selectedUsers.
							groupCheckStates.get(0).put("G_CB", false);
							groupCheckStates.get(groupPosition).put("G_CB",
									isChecked);
							setChildrenChecked(group, groupPosition, isChecked);
						}

					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}
	}
}
