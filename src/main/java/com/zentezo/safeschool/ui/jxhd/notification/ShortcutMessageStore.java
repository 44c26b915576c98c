/*
 * Stores the current user's shortcut messages in the SQLite table shortcut_message_table and
 * mirrors one page of them in an in-memory list, shared through a lazily created singleton.
 * saveMessages writes server models to the table inside a transaction and then replaces or extends
 * the list. getMessagesByType reloads the list from the table, and getLatestMessage reads a single
 * row without touching the list. Every query filters by the user id from GlobalContext, so a
 * signed-in user entity must exist before any of these calls.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.config.CacheDatabaseHelper;
import com.zentezo.safeschool.model.InboxMessageModel;
import com.zentezo.safeschool.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户快捷消息的本地存储
 */
public class ShortcutMessageStore {
	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static ShortcutMessageStore instance = null;
	public static int mode = 1;
	public static int pageIndex = 0;
	/**
	 * Static search and paging settings, shared by every caller of the class.
	 */
	public static long selectedIds[] = null;
	public static String keyword = "";
	public static byte sortType = -1;
	private  SQLiteDatabase database;
	/**
	 * getMessagesByType and getMessages return this same list object, which is cleared and
	 * refilled in place, so earlier holders see later loads.
	 */
	private List<NoticeDraft> messages = null;
	public int unreadCount = 0;
	public int readCount = 0;
	public int sentCount = 0;
	public int failedCount = 0;
	public int pendingCount = 0;

	private ShortcutMessageStore() {

		if (messages == null) {
			messages = new ArrayList<NoticeDraft>();
		}
		this.database = CacheDatabaseHelper.getReadableDb();

	}

	public static ShortcutMessageStore getInstance() {
		if (instance == null) {
			instance = new ShortcutMessageStore();
		}
		return instance;
	}

	/**
	 * Type 4 matches shortcut types 32 and 31; any other type matches only itself. Rows with send
	 * flag 2 are left out, newest receive time comes first, and at most 10 rows are read from the
	 * offset argument "0". Example: type 1 for user 5 binds the arguments "1", "5", "0".
	 */
	private void loadMessages(int type) {
		long userId = GlobalContext.getInstance().getUserEntity().getUserId();
		Cursor cursor = null;
		if (type == 4) {
			String[] whereArgs = new String[] { "32", "31", String.valueOf(userId),"0" };
			cursor = database
							.rawQuery(
									"select * from shortcut_message_table where  (message_shortcut_type = ?  or message_shortcut_type = ? ) and userId=?  and message_send_flag <> 2 order by message_recive_time desc limit ? , 10",
									whereArgs);
		}else{
		
			String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(userId),"0" };
			cursor = database
					.rawQuery(
							"select * from shortcut_message_table where message_shortcut_type = ?  and userId=?  and message_send_flag <> 2 order by message_recive_time desc limit ? , 10",
							whereArgs);
		}
		if (cursor != null) {
			// The list is cleared only when a cursor came back, then refilled row by row in query
			// order.
			messages.clear();
			Logger.log("dcc", "####addMsg dataList.clear()" + messages.size());
			while (cursor.moveToNext()) {
				NoticeDraft message = new NoticeDraft();
				message.noticeId = cursor.getLong(cursor.getColumnIndex("message_id"));
				message.groupId = cursor.getLong(cursor
						.getColumnIndex("message_originate_id"));
				message.senderId = cursor.getLong(cursor
						.getColumnIndex("message_sender_id"));
				message.content =  cursor.getString(cursor
						.getColumnIndex("message_content"));
				message.receiverType = cursor.getInt(cursor
						.getColumnIndex("message_shortcut_type"));
				message.sendTime = cursor.getString(cursor
						.getColumnIndex("message_recive_time"));
				message.messageType = cursor.getInt(cursor
								.getColumnIndex("message_send_flag"));

				messages.add(message);
			}

		}
		
		cursor.close();
	}

	/**
	 * Returns the shared list, not a copy.
	 */
	public List<NoticeDraft> getMessagesByType(int type) {
		loadMessages(type);
		return messages;

	}

	public void setSortType(byte sortType) {
		ShortcutMessageStore.sortType = sortType;
	}

	public void setKeyword(String keyword) {
		ShortcutMessageStore.keyword = keyword;
	}

	/**
	 * Copies into the existing list instead of replacing the reference, so holders of getMessages
	 * see the new content.
	 */
	public void setMessages(List<NoticeDraft> messages) {
		this.messages.clear();
		this.messages.addAll(messages);
	}

	/**
	 * Every row is stored with message_id 0 and send flag 1. replace overwrites a row that clashes
	 * on a unique key and otherwise inserts a new one.
	 */
	public void saveMessages(List<InboxMessageModel> dataList,boolean loadMore) {
		long userId = GlobalContext.getInstance().getUserEntity().getUserId();
		this.database.beginTransaction();
		try {
		List<NoticeDraft> messages = new ArrayList<NoticeDraft>();
		for (InboxMessageModel messageModel : dataList) {	
			ContentValues contentValues = new ContentValues();
			contentValues.put("message_id", 0);
			contentValues.put("message_originate_id", messageModel.getMessageId());
			contentValues.put("message_sender_id",messageModel.getSendId());
			contentValues.put("message_shortcut_type",messageModel.getShortcutType());
			contentValues.put("message_content", messageModel.getMessageContent());
			contentValues.put("message_recive_time", messageModel.getSendTime());
			contentValues.put("message_send_flag", 1);
			contentValues.put("userId",userId);
			// The flag is set on the model first, so the NoticeDraft copy below reads 1 from
			// getSendFlag.
			messageModel.setSendFlag(1);
			database.replace("shortcut_message_table", null,contentValues);
			NoticeDraft message = new NoticeDraft();
			message.groupId = messageModel.getMessageId();
			message.content = messageModel.getMessageContent();
			message.senderId = messageModel.getSendId();
			message.sendTime = messageModel.getSendTime(); 
			message.messageType = messageModel.getSendFlag();
			message.receiverType = messageModel.getShortcutType();
			messages.add(message);
			
		}
		Logger.log(Logger.TAG,"loadMore="+loadMore);
		// With loadMore false the list becomes just this batch; with true the batch is added after
		// the current entries.
		if(!loadMore){
			this.setMessages(messages);
		}else{
			this.appendMessages(messages);
		}
		// Reached only when no exception was thrown; endTransaction in finally then commits, and
		// otherwise rolls back.
		this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction(); 
		}
	}
	
	/**
	 * Type 1 reads the newest row of type 1, and any other type reads the newest row of type 31 or
	 * 32. Unlike loadMessages, rows with send flag 2 are included. Returns null when no row
	 * matches.
	 */
	public NoticeDraft getLatestMessage(int type){
		long userId = GlobalContext.getInstance().getUserEntity().getUserId();
		// Reopens the database if the field is null.
		if (database == null) {
			database = CacheDatabaseHelper.getReadableDb();
		}
		NoticeDraft message = new NoticeDraft();
		Cursor cursor = null;
		if(type==1){
			String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(userId)};
			cursor = database
					.rawQuery(
							"select * from shortcut_message_table where message_shortcut_type = ?  and userId=?  order by message_recive_time desc limit 0 , 1",
							whereArgs);
		}else{
			String[] whereArgs = new String[] { "31", "32", String.valueOf(userId)};
			cursor = database
							.rawQuery("select * from shortcut_message_table where (message_shortcut_type = ?  or message_shortcut_type = ? ) and userId=?  order by message_recive_time desc limit 0 , 1",
									whereArgs);
		}
		
		if(cursor!=null&&cursor.moveToNext()){
			message.noticeId = cursor.getLong(cursor.getColumnIndex("message_id"));
			message.groupId = cursor.getLong(cursor.getColumnIndex("message_originate_id"));
			message.senderId = cursor.getLong(cursor.getColumnIndex("message_sender_id"));
			message.content =  cursor.getString(cursor.getColumnIndex("message_content"));
			message.receiverType = cursor.getInt(cursor.getColumnIndex("message_shortcut_type"));
			message.sendTime = cursor.getString(cursor.getColumnIndex("message_recive_time"));
			message.messageType = cursor.getInt(cursor.getColumnIndex("message_send_flag"));
		}else{
			message = null;
		}
		cursor.close();
		return message;
	}
	public List<NoticeDraft> getMessages() {
		return this.messages;
	}

	
	/**
	 * A null list is ignored; otherwise entries are added after the current ones.
	 */
	public void appendMessages(List<NoticeDraft> dataList) {
		if (dataList != null) {			
			this.messages.addAll(dataList);
			Logger.log("insertDataToTail dataList=" + this.messages);
		}
	}


	/**
	 * Reads the static field, so the value is shared across all callers.
	 */
	public String getKeyword() {
		return this.keyword;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public byte getSortType() {
		return this.sortType;
	}

}
