/*
 * Keeps the contacts used for sending notices in one shared instance. fetchContacts posts a
 * request and turns the returned groups into one school holder with its groups and members, then
 * hands it to saveContacts. saveContacts empties three cache tables and the in-memory lists and
 * writes the new rows in one transaction. reloadFromDb then rebuilds schoolGroups and allUsers
 * from those tables. The selection tree used when sending is held apart as rootNode, set by
 * callers and read by getSelectedNames.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.CacheDatabaseHelper;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.GroupListJsonManager;
import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.jxhd.AddressBookActivity;
import com.zentezo.safeschool.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class ContactStore {
	/**
	 * Selection tree given by setRootNode; null until set, and null again once a caller resets it.
	 */
	private ContactNode rootNode = null;
	/**
	 * Created on the first getInstance call without locking; the database handle comes from that
	 * first context, and later contexts are ignored.
	 */
	private static ContactStore instance = null;
	public List<ContactGroup2> schoolGroups = new ArrayList<ContactGroup2>();
	private int mode = 0;
	protected SQLiteDatabase db = null;
	private boolean loaded = false;
	private SpannableString highlightText;
	/**
	 * Flat list of every member read from the database, searched by findUser; loadGroupMembers
	 * appends to it and clearMemory empties it.
	 */
	public List<NotificationUserInfo> allUsers = new ArrayList<NotificationUserInfo>();
	
	/**
	 * Server groups from the last successful fetch whose member list is non-empty; cleared at the
	 * start of each success.
	 */
	public List<GroupModel> groupModels=new ArrayList<GroupModel>(); 

	protected ContactStore(Context context) {
		db = CacheDatabaseHelper.getWritableDb(context);
	}

	public static ContactStore getInstance(Context context) {
		if (instance == null) {
			instance = new ContactStore(context);
		}
		return instance;
	}

	/**
	 * Reads the member rows whose group id and type both match, and appends each one to the
	 * group's members and to allUsers; nothing is cleared here.
	 */
	private void loadGroupMembers(ContactGroup contactGroup) {
		String memberSql = "select * from notice_contact_user_info_table where user_group_id=? and class_type=?";
		// rawQuery binds only strings, so the numeric id and type are turned into text.
		String[] args = { "" + contactGroup.groupId, "" + contactGroup.groupType };
		Cursor cursorUser = db.rawQuery(memberSql, args);
		if (cursorUser != null) {
			while (cursorUser.moveToNext()) {
				NotificationUserInfo memberInfo = new NotificationUserInfo();
				memberInfo.userId = cursorUser.getLong(cursorUser.getColumnIndex("user_id"));
				memberInfo.childrenId = cursorUser.getLong(cursorUser.getColumnIndex("children_id"));
				memberInfo.userName = cursorUser
						.getString(cursorUser.getColumnIndex("user_name"));
				memberInfo.avatar = cursorUser.getString(cursorUser.getColumnIndex("avatar"));
				memberInfo.pingyin = cursorUser.getString(cursorUser.getColumnIndex("pinyin"));
				memberInfo.groupId = cursorUser.getLong(cursorUser.getColumnIndex("user_group_id"));
				memberInfo.groupName = cursorUser.getString(cursorUser.getColumnIndex("user_group_name"));
				memberInfo.groupType = cursorUser.getInt(cursorUser.getColumnIndex("class_type"));
				memberInfo.classId = cursorUser.getString(cursorUser.getColumnIndex("class_id"));
				memberInfo.className = cursorUser.getString(cursorUser.getColumnIndex("class_name"));
				memberInfo.role = cursorUser.getInt(cursorUser.getColumnIndex("role"));
				memberInfo.mobile = cursorUser.getString(cursorUser.getColumnIndex("contact_phone_number"));
				contactGroup.members.add(memberInfo);
				allUsers.add(memberInfo);
			}
			cursorUser.close();
		}
	}

	/**
	 * Walks the selection tree. A child at depth 0 is recursed into; for any other child, its
	 * children are read as classes and their children as members. A selected class adds its own
	 * name. A member adds its name only when its class is not selected and its id is not yet in
	 * nodeList, so a member reached under two classes is named once. Each name is followed by "、".
	 */
	private void collectNames(List<Long> nodeList, ContactNode parent, StringBuffer buff) {
		if (parent != null) {
			List<ContactNode> children = parent.getChildren();
			for (ContactNode group : children) {
				if (group.getDepth() < 1) {
					collectNames(nodeList, group, buff);
				} else {
					if (group.getChildren() != null) {
						for (ContactNode classNode : group.getChildren()) {
							if (classNode.isSelected()) {
								buff.append(classNode.getName()).append("、");
							}
							if (classNode.getChildren() != null) {
								for (ContactNode parentNode : classNode.getChildren()) {
									if (!classNode.isSelected() && parentNode.isSelected() && !nodeList.contains(parentNode.getId())) {
										nodeList.add(parentNode.getId());
										buff.append(parentNode.getName()).append("、");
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
	 * Replaces the school's groups with that school's class rows in auto_key_id order, and loads
	 * each group's members as it goes.
	 */
	private void loadClassGroups(ContactGroup2 schoolGroup) {
		String sql = "select * from notice_contact_class_table where school_id=?  order by auto_key_id asc";
		String args[] = new String[] { "" + schoolGroup.groupId };
		Cursor cursor = db.rawQuery(sql, args);
		schoolGroup.groups.clear();
		if (cursor != null) {
			Logger.debug("size ---" + cursor.getCount());

			while (cursor.moveToNext()) {
				ContactGroup contactGroup = new ContactGroup();
				contactGroup.groupId = cursor.getLong(cursor.getColumnIndex("user_group_id"));
				contactGroup.groupName = cursor.getString(cursor.getColumnIndex("user_group_name"));
				// Narrowing through byte keeps only values from -128 to 127; for example 200 would
				// become -56.
				contactGroup.groupType = (byte) cursor.getInt(cursor.getColumnIndex("class_type"));

				Logger.info("getClassInDB", "get contactGroup=" + contactGroup.groupName);
				schoolGroup.groups.add(contactGroup);
				loadGroupMembers(contactGroup);
			}
			cursor.close();
		}
	}

	public ContactNode getRootNode() {
		return rootNode;
	}

	/**
	 * Linear search of allUsers; returns the first member with that id, or null when none matches.
	 */
	public NotificationUserInfo findUser(long userId) {
		NotificationUserInfo userInfo = null;
		for (NotificationUserInfo user : allUsers) {
			if (user.userId == userId) {
				userInfo = user;
				break;
			}
		}
		return userInfo;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setHighlightText(SpannableString lightText) {
		this.highlightText = lightText;
	}

	/**
	 * 开始加载联系人
	 * 
	 * @param userEntity
	 * @param context
	 * @param load
	 */
	public void fetchContacts(final UserEntity userEntity, final Context context,final boolean load) {
		/** 设置参数 */
		HttpEntity entity = ApiRequestBuilder.buildRoleSchoolEntity(
				"" + GlobalContext.getInstance().getUserEntity().getUserId(),
				"" + GlobalContext.getInstance().getUserEntity().getuserRole(),
				GlobalContext.getInstance().getUserEntity().getSchoolId());
		/** 网络请求 */
		GroupListJsonManager groupListJsonManager = new GroupListJsonManager(
				context, ServerUrls.safeSchoolApiUrl,
				"getContactList");
		// onCancel and onSuccess2 check that context is a BaseActivity before casting; onFailure2
		// and onStart cast directly, so context must be a BaseActivity.
		groupListJsonManager.setListener(new BaseHttpManager.ResponseCallback<List<GroupModel>>() {

			@Override
			public void onCancel() {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).hideLoading();
				}

			}

			@Override
			public void onFailure2(String msg) {
				((BaseActivity) context).hideLoading();
				((BaseActivity) context).showCustomToastText(msg);
			}

			@Override
			public void onSuccess2(List<GroupModel> groupModellist) {
				// Cleared before the null check, so a null response also leaves groupModels empty.
				groupModels.clear();
				if (context instanceof BaseActivity) {
					((BaseActivity) context).hideLoading();
					
				}

				if (groupModellist != null) {
					// Only groups with at least one member go into groupModels; schoolEntity below
					// takes every group.
					for(GroupModel model:groupModellist)
						if(model.getList()!=null && model.getList().size()>0)
								groupModels.add(model);

					ContactGroup2 schoolEntity = new ContactGroup2();
					// The school id and name come from the userEntity argument, not from the
					// response; parseLong throws if the id is not numeric.
					schoolEntity.groupId = Long.parseLong(userEntity.getSchoolId());
					schoolEntity.groupName = userEntity.getSchoolName();
					for (GroupModel res : groupModellist) {
						ContactGroup oneResModel = new ContactGroup();
						oneResModel.groupId = Long.parseLong(res.getGroupId());
						oneResModel.groupName = res.getGroupName();
						// parseInt throws NumberFormatException when the type or user count text
						// is not a number.
						oneResModel.groupType = Integer.parseInt(res.getGroupType()); 
						oneResModel.userCount =  Integer.parseInt(res.getUserCount());
						// A group sent without a member list keeps no members.
						for (UserEntity entity : res.getList() != null ? res.getList() : new ArrayList<UserEntity>()) {
							Logger.info("UserEntity", entity.toString());
							oneResModel.members.add(new NotificationUserInfo(entity.getUserId(), entity
									.getUserName(), entity.getuserRole(), entity.getHeadImage(), oneResModel.groupId,
									oneResModel.groupType, oneResModel.groupName,entity.getClassId(), entity.getClassName(),
									entity.getGender(), entity.getMobile(), entity.getSchoolId(), entity.getSchoolName()
									,entity.checked));
						}
						schoolEntity.groups.add(oneResModel);
					}
					// Replaces the stored contacts and reloads schoolGroups and allUsers from the
					// new rows.
					ContactStore.getInstance(context).saveContacts(schoolEntity);
				} else {
					// A null list clears only the in-memory lists; the database tables keep their
					// rows.
					ContactStore.getInstance(context).clearMemory();
				}
				// The address book's refresh redraws its list from the new contacts.
				if (context instanceof AddressBookActivity) {
					((AddressBookActivity) context).reloadContactList();
				}

				// Only on a fetch with load false, while the main tab is not yet shown, does it
				// open MainTabActivity and finish the caller; the cast here is unchecked.
				if (!load && !GlobalContext.mainTabShown) {
					Intent intent = new Intent(context, MainTabActivity.class);
					context.startActivity(intent);
					((BaseActivity) context).finish();
				}
			}

			@Override
			public void onStart() {
				((BaseActivity) context).showLoading(context.getString(R.string.loading_data));
			}
		});
		// Starts the request; every result arrives later through the listener set above.
		groupListJsonManager.postEntity(entity);
	}

	public void setRootNode(ContactNode root) {
		this.rootNode = root;
	}

	/**
	 * Order matters: the old rows and lists are cleared first, then each member row and its group
	 * row are written with replace, then one school row tagged with the current user. After that,
	 * reloadFromDb rebuilds memory from what was just written. The deletes run before
	 * beginTransaction, so a failed write does not bring the old rows back.
	 */
	public void saveContacts(ContactGroup2 schoolEntity) {
		Logger.info("contact_save", "save send notice contact");
		clearDbTables();
		clearMemory();
		UserEntity userEntity = GlobalContext.getInstance().getUserEntity();
		long userId = userEntity.getUserId();
		// endTransaction in the finally block commits only if setTransactionSuccessful was
		// reached; otherwise every row written since beginTransaction is rolled back.
		db.beginTransaction();
		try {
		for (ContactGroup group: schoolEntity.groups) {
			for (NotificationUserInfo userInfo : group.members) {
				ContentValues memberValue = new ContentValues();
				memberValue.put("user_id", userInfo.userId);
				memberValue.put("children_id", userInfo.childrenId);

				memberValue.put("user_name", userInfo.userName);
				memberValue.put("pinyin", userInfo.pingyin);
				memberValue.put("role", userInfo.role);

				memberValue.put("user_group_id", userInfo.groupId);
				memberValue.put("class_type", userInfo.groupType);
				memberValue.put("user_group_name", userInfo.groupName);
				memberValue.put("class_id", userInfo.classId);
				memberValue.put("class_name", userInfo.className);
				memberValue.put("contact_phone_number", userInfo.mobile);
				memberValue.put("avatar", userInfo.avatar);
				long contactId = db.replace("notice_contact_user_info_table", null, memberValue);
				Logger.debug("contact_db", "contact saved id=" + contactId);
			}

			ContentValues classValue = new ContentValues();
			classValue.put("user_group_id", group.groupId);
			classValue.put("user_group_name", group.groupName);
			classValue.put("class_type", group.groupType);

			// Group rows are tagged with the logged-in user's school id, which is the key
			// loadClassGroups later queries by.
			classValue.put("school_id", userEntity.getSchoolId());
			long classId = db.replace("notice_contact_class_table", null, classValue);
			Logger.info("getClassInDB", "save contactGroup=" + group.groupName + " classId=" + classId);
		}

		ContentValues schoolValue = new ContentValues();
		schoolValue.put("school_id", userEntity.getSchoolId());
		schoolValue.put("school_name", userEntity.getSchoolName());
		// Stored under the userId column so that reloadFromDb, which filters on it, finds this
		// school again.
		schoolValue.put("userId", userId);
		long schoolId = db.replace("notice_contact_school_table", null, schoolValue);

		Logger.debug("contact_db", "contact saved schoolId=" + schoolId);
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Runs after endTransaction, so it reads the committed rows, or the emptied tables if the
		// writes were rolled back.
		reloadFromDb();
	}

	public void setLoaded(boolean isLoaded) {
		this.loaded = isLoaded;

	}

	public List<ContactGroup2> getSchoolGroups() {
		return schoolGroups;
	}

	/**
	 * 得到选择的名字，以“、”分隔
	 * 
	 * @return
	 */
	public String getSelectedNames() {
		// With a null root, collectNames adds nothing and the result is "".
		StringBuffer buff = new StringBuffer();
		List<Long> nodeList = new ArrayList<Long>();
		collectNames(nodeList, getRootNode(), buff);
		// Drops the trailing separator: "A、B、" becomes "A、B"; an empty buffer returns "".
		return buff.length() > 0 ? buff.substring(0, buff.length() - 1) : "";
	}

	/**
	 * Loads only the school rows stored for the current user, then each school's groups and
	 * members. Any exception is printed and swallowed, which keeps whatever was loaded up to that
	 * point. allUsers is not cleared here, only schoolGroups.
	 */
	public void reloadFromDb() {
		long userId = GlobalContext.getInstance().getUserEntity().getUserId();
		try {
			schoolGroups.clear();
			String sql = "select * from notice_contact_school_table where userId=?";
			String args[] = new String[] { "" + userId };
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContactGroup2 contactGroup = new ContactGroup2();
					contactGroup.groupId = cursor.getLong(cursor.getColumnIndex("school_id"));
					contactGroup.groupName = cursor.getString(cursor.getColumnIndex("school_name"));

					schoolGroups.add(contactGroup);
					loadClassGroups(contactGroup);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row in all three tables, for all users.
	 */
	public void clearDbTables() {
		db.execSQL("delete from notice_contact_school_table");
		db.execSQL("delete from notice_contact_class_table");
		db.execSQL("delete from notice_contact_user_info_table");
	}

	/**
	 * Leaves rootNode and groupModels untouched.
	 */
	public void clearMemory() {
		schoolGroups.clear();
		allUsers.clear();
	}

	public boolean isLoaded() {
		return loaded;
	}

}
