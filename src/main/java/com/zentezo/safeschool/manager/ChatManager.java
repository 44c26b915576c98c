/*
 * Keeps one-to-one chat conversations in memory and in two SQLite tables, each row tagged with the
 * signed-in user's id: message_topic_table holds one summary row per conversation and
 * message_table holds the messages. A received or sent message goes through addMessage, which
 * picks the conversation key, updates the Chat summary, writes the topic through saveTopic, then
 * the message through saveMessage, and finally updates the in-memory message list. reloadChats
 * rebuilds chatMap from the topic table and pulls the latest page of messages for each chat
 * through loadMessages. Chat lookup, deletion and reload all key on the other party's user id as a
 * decimal string.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.config.CacheDatabaseHelper;
import com.zentezo.safeschool.model.CMessage;
import com.zentezo.safeschool.model.Chat;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.obnolio.imsdk.model.Message2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatManager {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static ChatManager instance = null;
    /**
     * Opened as the writable database in the constructor; reloadChats replaces it with the handle
     * from getReadableDb, and every later read and write goes through whichever handle is current.
     */
    private SQLiteDatabase database;
    /**
     * Conversations keyed by the other party's user id as a string, for example "1007";
     * Chat.identifier holds the same string so deleteChat can remove the entry.
     */
    private HashMap<String, Chat> chatMap = new HashMap<String, Chat>();
    private long pendingId = 0;
    
    /**
     * Replaced on every getInstance call; reloadChats passes it to ContactStore, so getInstance
     * must have run with a usable context first.
     */
    private static Context appContext;

    /**
     * Only the first call's context opens the database; later calls reuse the instance and just
     * refresh appContext.
     */
    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context);
        }

        appContext = context;

        return instance;
    }

    private ChatManager(Context context) {
        database = CacheDatabaseHelper.getWritableDb(context);
    }


    
    /**
     * When isNew is true a row is inserted first; the update below then runs in every case, so
     * with isNew false the method only refreshes the server id, time and send state of the row
     * whose message_client_id equals message.clientMsgId. Times are stored as "yyyy-MM-dd
     * HH:mm:ss" strings, so milliseconds are dropped, and loadMessagesFromCursor reads them back
     * with the same pattern.
     */
    public static void saveMessage(SQLiteDatabase database, CMessage message, long topicId, boolean isNew) {
    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
    	if(message == null) {
    		return;
    	}
    	
    	// 先插入消息
    	if(isNew)
    	{
	    	String url = message.url;
	    	String len = "" + message.duration;
	    	String width = "" + message.width;
	    	String height = "" + message.height;
	    	Cursor c = database.rawQuery("select max(message_id) from message_table", null);
	    	c.moveToFirst();
	    	// The client id is the rowid the message is about to get: the largest so far plus one.
	    	// For example, 41 gives 42.
	    	message.clientMsgId = c.getLong(0) + 1;
	    	c.close();
	    	database.execSQL(
	    	 		"insert into message_table(message_client_id,message_server_id,topic_id,message_sender_id,message_content_type,message_content," +
	    	 		"message_content_url,message_time,message_audio_len,message_image_width,message_image_height,userId,message_read_state,message_send_state)" +
	    	 		"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
	    	 		new Object[] { message.clientMsgId, message.msgId, topicId, message.senderId, 
	    	 					message.contentType, message.content, url, DateUtils.formatWithPattern(new Date(message.createTime), "yyyy-MM-dd HH:mm:ss"), len, width, height, userId, message.readState, message.sendState});
    	}
    	
    	//update
    	Object[] updateArgs = {message.msgId, DateUtils.formatWithPattern(new Date(message.createTime), "yyyy-MM-dd HH:mm:ss"),  message.sendState,
    			 message.clientMsgId, userId};
		// For a new row this rewrites the values just inserted; it matches by client id and user,
		// so a message whose clientMsgId has no row changes nothing.
		database.execSQL("update message_table set message_server_id=? ,message_time=? , message_send_state=?  where message_client_id=? and userId=?", updateArgs);
    }

    /**
     * Walks the cursor from its last row back to the first and prepends each message, so the
     * loaded block keeps the cursor's order and sits ahead of any messages already in the chat.
     * For rows r0, r1, r2 the list becomes r0, r1, r2, then the old messages. The message_id
     * column fills clientMsgId, the id deleteMessage deletes by.
     */
    private void loadMessagesFromCursor(Chat chat, Cursor cursor) {
    	 cursor.moveToLast();

         while (!cursor.isBeforeFirst()) {
             CMessage cMessage = new CMessage();
             cMessage.clientMsgId = cursor.getLong(cursor.getColumnIndex("message_id"));
             cMessage.msgId = cursor.getLong(cursor.getColumnIndex("message_server_id"));
             cMessage.senderId = cursor.getLong(cursor.getColumnIndex("message_sender_id"));

             cMessage.content = cursor.getString(cursor.getColumnIndex("message_content"));
             cMessage.contentType = (short) cursor.getInt(cursor.getColumnIndex("message_content_type"));
             // 图片消息
             if(cMessage.contentType == 2) {
            	 cMessage.url = cursor.getString(cursor.getColumnIndex("message_content_url"));
            	 cMessage.width = cursor.getInt(cursor.getColumnIndex("message_image_width"));
            	 cMessage.height= cursor.getInt(cursor.getColumnIndex("message_image_height"));
             }
             // 语音消息
             if(cMessage.contentType == 4) {
            	 cMessage.url = cursor.getString(cursor.getColumnIndex("message_content_url"));
            	 cMessage.duration = cursor.getInt(cursor.getColumnIndex("message_audio_len"));
             }
             // The pattern must match the one saveMessage and saveTopic write with.
             cMessage.createTime = DateUtils.parseDate(
            		 cursor.getString(cursor.getColumnIndex("message_time")),
                     "yyyy-MM-dd HH:mm:ss").getTime();
             cMessage.readState = cursor.getInt(cursor.getColumnIndex("message_read_state"));
             cMessage.sendState = cursor.getInt(cursor.getColumnIndex("message_send_state"));
             

             List<CMessage> tmp = new ArrayList<CMessage>();
             tmp.add(cMessage);
             tmp.addAll(chat.messageList);
             chat.messageList = tmp;

             cursor.moveToPrevious();
         }
      
    }

    /**
     * count(1) always yields exactly one row, so the loop reads it once; read state '0' means
     * unread, and markChatRead sets 1.
     */
    public int getUnreadCount(long topicId) {
        String userId = "" + GlobalContext.getInstance().getUserEntity().getUserId();
        String topId = "" + topicId;
        Cursor cursor = database.rawQuery(
                "select count(1) from message_table where message_read_state = '0' and userId=?  and topic_id=? "
                        , new String[]{userId, topId});
        cursor.moveToFirst();

        int unreadCount = 0;
        while (!cursor.isAfterLast()) {
            unreadCount = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return unreadCount;
    }

    /**
     * Routes a message to a conversation by its ids: senderId > 0 with receiverId <= 0 is treated
     * as received and keyed by the sender, so sender 1007 gives key "1007"; senderId > 0 with
     * receiverId > 0 is treated as sent and keyed by the receiver. A received message from a
     * sender ContactStore does not know returns null with nothing saved.
     */
    public Chat addMessage(CMessage message, boolean increasIfUnread, int sendState, boolean doSaveDb) { //doSaveDb=false 时不插入新消息，只更新已有消息
        Chat chat = null;
        String chatKey = "";
        String innerKey = "";
        
        if(message == null){
      	    return chat;
        }
        // The sendState argument overwrites the message's own value before anything is saved.
        message.sendState =  sendState;

        Logger.logInfoWithTag("IMDCC", "message.groupId=" + message.groupId + ", message.groupType=" + message.groupType);
     if(message.senderId > 0 && message.receiverId <= 0) {
 		//给我的消息
    	if(ContactStore.getInstance(GlobalContext.getInstance().getApplicationContext()).findUser(message.senderId) == null) {
    		return chat;
    	}
    	
    	innerKey =  message.senderId + "";
 		chatKey = message.senderId + "";
 		chat = this.getOrCreateChat(chatKey);
 		chat.receiverId = message.senderId;
 		// Only received messages have their content parsed here. Image content is a JSON object
 		// with url, width and height; a parse failure leaves url empty and both sizes 0, while
 		// content keeps the raw JSON.
 		if(message.contentType == 2)
 		{
 			//解析url 
 			String url = "";
 			int width = 0, height = 0;
 			try {
				JSONObject json = new JSONObject(message.content);
				url = json.optString("url");	
				width = json.optInt("width");
				height = json.optInt("height");
			} catch (Exception e) {
				e.printStackTrace();
			}
 			 
 			message.url  = url;
 			message.width = width;
 			message.height = height;
 		}
 		else if(message.contentType == 4) 
 		{
 			// Voice content carries duration and url; a parse failure leaves url empty and
 			// duration 0.
 			String audioUrl = "";
 			int second = 0;
 			try	{
 				JSONObject json = new JSONObject(message.content);
 				second = json.optInt("duration");
 				audioUrl = json.optString("url");
 			}		
 			catch (Exception e){
 				e.printStackTrace();
 			}
 			
 			message.url  = audioUrl;
 			message.duration = second;
 		}
     }
     else if (message.senderId > 0 && message.receiverId > 0){
         // 我发的消息
    	 innerKey =  message.receiverId + "";
         chatKey = message.receiverId + "";
         chat = this.getOrCreateChat(chatKey);
         chat.receiverId =  message.receiverId;
     }
    
     Logger.logInfoWithTag("IMDCC", "chatKey=" + innerKey);
     // identifier gets the same key string used in chatMap, which deleteChat relies on to remove
     // the entry.
     chat.title = chatKey;
     chat.identifier = innerKey;

        chat.lastMsgTime = new Date(message.createTime);
        chat.content = message.content;
        chat.contentType = message.contentType;

        // Only the in-memory counter changes here; the unread state in the database comes from
        // message.readState.
        if (increasIfUnread) {
            chat.unReadCnt++;
        }
        
        //存到数据库
        long topicId = ChatManager.saveTopic(database, chat);
        ChatManager.saveMessage(database, message, topicId, doSaveDb);
        // A new message is appended. An updated one replaces the in-memory entry with the same
        // clientMsgId, and is left out of the list if no such entry exists.
        if(doSaveDb)
        {
        	chat.messageList.add(message);
        }
        else
        {
        	int msgPos = chat.getCMessagePos(message.clientMsgId);
        	if(msgPos >= 0)
        	{
        		chat.messageList.set(msgPos, message);
        	}
        }
        
       
        return chat;
    }

    /**
     * A new Chat is registered under the key with default fields; callers fill receiverId, title
     * and the rest.
     */
    public Chat getOrCreateChat(String chatKey) {
        Chat chat = null;
        if (chatMap.containsKey(chatKey)) {
            chat = chatMap.get(chatKey);
        } else { // create new chat
            chat = new Chat();
            chatMap.put(chatKey, chat);
        }
        
        return chat;
    }
    
    /**
     * Returns a fresh list, so sorting or editing it leaves chatMap alone; ChatTimeComparator puts
     * the newest conversation first.
     */
    public List<Chat> getChatList() {
        List<Chat> chats = new ArrayList<Chat>();
        for (Chat chat : chatMap.values()) {
        	chats.add(chat);
        }

        // 根据最后更新时间排序
        Collections.sort(chats, new ChatTimeComparator());

        return chats;
    }
    
    public class ChatTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareChats((Chat) lhs, (Chat) rhs);
        }

        /**
         * Returns -1 when lhs has the later last-message time, so newer chats sort first. Equal
         * times, a null chat or a null time give 0, which treats the pair as equal.
         */
        public int compareChats(Chat lhsChat, Chat rhsChat) {
            int result = 0;
            if (lhsChat != null
                    && rhsChat != null
                    && lhsChat.lastMsgTime != null
                    && rhsChat.lastMsgTime != null) {
                if (lhsChat.lastMsgTime.after(rhsChat.lastMsgTime)) {
                    result = -1;
                } else if (lhsChat.lastMsgTime.before(rhsChat.lastMsgTime)) {
                    result = 1;
                }
            }
            return result;
        }
    }
    
    /**
     * Finds or creates the topic row for chat.receiverId and the current user, stores its id in
     * chat.topicId and returns it.
     */
    public static long saveTopic(SQLiteDatabase database, Chat chat) 
    { 
    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
    	// A receiver id of zero or below is stored as the current user's own id in a new row.
    	long realReceiverId = chat.receiverId <= 0?userId:chat.receiverId;
    	String receiverId = "" + realReceiverId;
    	String args[] = {chat.title, DateUtils.formatWithPattern(chat.lastMsgTime, "yyyy-MM-dd HH:mm:ss"),
    			 chat.content, "" + chat.contentType, "" + chat.receiverType, receiverId, userId + ""};
		Cursor c = database.rawQuery("select * from message_topic_table where topic_receiver_id=?  and userId=? ", new String[]{chat.receiverId + "", "" + userId});
		// When no row matches, the topic is inserted, then LAST_INSERT_ROWID on the same
		// connection gives the new topic_id.
		if(!c.moveToFirst())
		{
			c.close();
			database.execSQL("insert into message_topic_table(topic_title,topic_last_update_time,topic_content,topic_content_type,topic_receiver_type,topic_receiver_id,userId)" +
		 		"values (?,?,?,?,?,?,?)", 
		 		args);
			Cursor idCursor = database.rawQuery("select LAST_INSERT_ROWID() ", null);
			idCursor.moveToFirst();
			chat.topicId = idCursor.getLong(0);
			idCursor.close();
		}
		else
		{
			// Column 0 of select * is read as topic_id, which holds only while topic_id is the
			// table's first column.
			chat.topicId = c.getLong(0);
			c.close();
			// An existing topic only gets new time and content fields; title, receiver type and
			// receiver id stay as first stored.
			database.execSQL("update message_topic_table set topic_last_update_time=? ,topic_content=? , topic_content_type=?  where topic_id=? ", 
					new String[]{DateUtils.formatWithPattern(chat.lastMsgTime, "yyyy-MM-dd HH:mm:ss"),   chat.content,  "" + chat.contentType,  "" + chat.topicId});
		}
		return chat.topicId;
    }
    
    /**
     * Applies to every message of the topic for the current user, not a single message.
     */
    public void updateReadState(int readState, long topicId) {
    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
		database.execSQL("update message_table set message_read_state=?  where userId=?  and topic_id=? ", new String[]{ "" + readState, "" + userId, "" + topicId});
    }

    // 将本地消息置为已读状态
    public void markChatRead(Chat readChat) {
        // A null chat is ignored; afterwards getUnreadCount for the topic returns 0, matching the
        // reset counter.
        if (readChat != null) {
        	updateReadState(1, readChat.topicId);
        	readChat.unReadCnt = 0;
        }
    }

    /**
     * Deletes by clientMsgId against message_id, the column loadMessagesFromCursor filled it from.
     * If the chat is left empty, the whole conversation is removed through deleteChat; otherwise
     * the topic's time and content are taken from the last element of messageList.
     */
    public void deleteMessage(Chat chat, CMessage msg) {
    	
    	Logger.log("peng", "msg:" + msg.content + "  " + msg.createTime + "delete");
    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
		database.execSQL("delete from message_table where message_id = ?  and userId=? ", new String[]{ msg.clientMsgId + "", userId + ""});

		chat.messageList.remove(msg);
    	if(chat.messageList.size() == 0)
    	{
    		deleteChat(chat);
    	}
    	else
    	{
    		// 更新最新消息
    		int size = chat.messageList.size();
    		CMessage lastMessage = chat.messageList.get(size-1);
    		chat.lastMsgTime = new Date(lastMessage.createTime);
    		 chat.content = lastMessage.content;
    		
    		 //更新数据库
    		 database.execSQL(
    	 		"update message_topic_table set topic_last_update_time=? ,topic_content=? , topic_content_type=?  where topic_id=? ",
    	 		new String[]{DateUtils.formatWithPattern(chat.lastMsgTime, "yyyy-MM-dd HH:mm:ss"),  
    	 				 chat.content,  "" + chat.contentType,  "" + chat.topicId});
    	}
    }
    
    /**
     * A null or empty list does nothing; each entry is counted as unread, gets send state 1 and is
     * inserted as a new row.
     */
    public void addMessages(List<Message2> list){
    	if(list != null && list.size() > 0){
    		for(Message2 message2 : list){
    			CMessage cMessage = new CMessage();
    			cMessage.setValue(message2);
    			addMessage(cMessage, true, 1, true);
    		}
    	}
    }
    

    /**
     * pageIndex is a row offset, not a page number: with offset 10 and size 10 the query returns
     * the 11th to 20th newest messages. Returns false when that range is empty, and true once the
     * rows are prepended and chat.sortMsg has run.
     */
    public boolean loadMessages(Chat chat, int pageIndex, int pageSize) {
    	boolean result = true;
    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
        String[] args = { chat.topicId + "", userId +"", pageIndex + "", pageSize + "" };
        Cursor cursor = database
                .rawQuery(
                        "select * from message_table where topic_id = ?  and userId=?  order by message_time desc limit ? , ?", args);
        
        if (cursor.getCount() > 0) {
            this.loadMessagesFromCursor(chat, cursor);
            chat.sortMsg();
        }
        else
        {
        	result = false;
        }
        
        cursor.close();
        return result;
    }
    
    public Chat getChat(String chatKey) {
    	 return chatMap.get(chatKey);
    }

    /**
     * Empties only the in-memory map; database rows stay.
     */
    public void clearAll() {
        Logger.logInfoWithTag("IMDCC", "chat manager clear.");
        chatMap.clear();
    }
    

    
    /**
     * Messages go first, then the topic row, then the map entry under chat.identifier; returns
     * true even for a null chat.
     */
    public boolean deleteChat(Chat chat) {

    	if (chat != null) {
	    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
	    	
	    	//1.删除消息
	    	clearChatMessages(chat);
	    	
	    	//2.删除话题
			database.execSQL("delete from message_topic_table where topic_id = ?  and userId=? ", new String[]{"" + chat.topicId, userId + ""});
			
			//3.缓存清除
	        chatMap.remove(chat.identifier);
        }
    	
    	return true;
    }
    
    /**
     * Rebuilds chatMap from the current user's topic rows, with unread counts and the ten newest
     * messages of each chat.
     */
    public void reloadChats()
    {
    	clearAll();
    	database = CacheDatabaseHelper.getReadableDb();
    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
    	// Ordering the time strings as text is chronological because the pattern is fixed-width
    	// with the largest unit first; the loop then walks from the last row, the most recently
    	// updated topic.
    	Cursor cursor = database.rawQuery("select * from message_topic_table where userId=?  order by topic_last_update_time", new String[]{userId + ""});
    	if (cursor.getCount() > 0) {
        	Logger.log("peng", "topic count: " + cursor.getCount());
    		// 有对话，获取所有对话，处理所有消息
            cursor.moveToLast();
            
            while (!cursor.isBeforeFirst()) {
                long topicId = cursor.getLong(cursor.getColumnIndex("topic_id"));
                String title = cursor.getString(cursor.getColumnIndex("topic_title"));
                long receiverId = cursor.getLong(cursor.getColumnIndex("topic_receiver_id"));
                short receiverType = cursor.getShort(cursor.getColumnIndex("topic_receiver_type"));
                String content = cursor.getString(cursor.getColumnIndex("topic_content"));
                int contentType = cursor.getInt(cursor.getColumnIndex("topic_content_type"));
                
                Chat chat = null;
                // Only topics with receiver type 0 become chats; rows of other types leave chat
                // null and are passed over.
                if(receiverType == 0) //人员话题
                {
                	if(ContactStore.getInstance(appContext).findUser(receiverId) == null) {
                		// Moving back before continue is required, or the loop would read the same
                		// row forever; the skipped topic's rows stay in the database.
                		cursor.moveToPrevious();
                		continue ;
                	}
                	
                	chat = this.getOrCreateChat("" + receiverId);
                }

                if(chat != null)
                {
	                chat.topicId = topicId;
	                chat.title = title;
	                chat.lastMsgTime = DateUtils.parseDate(
		                		 cursor.getString(cursor.getColumnIndex("topic_last_update_time")),
		                         "yyyy-MM-dd HH:mm:ss");
	                
	                chat.receiverId = receiverId;
	                chat.identifier = receiverId + "";
	                
	                chat.content = content;
	                chat.contentType = contentType;
	                chat.unReadCnt = getUnreadCount(topicId);
	                
	                //加载消息到缓存
	                this.loadMessages(chat, 0, 10);
                }
                cursor.moveToPrevious();
            }
    	}

        cursor.close();
    }
    
    /**
     * Collects the chat's message ids, deletes them one by one inside a transaction, commits, then
     * empties the in-memory list; returns true in every case.
     */
    public boolean clearChatMessages(Chat chat){
    	
    	long userId = GlobalContext.getInstance().getUserEntity().getUserId();
    	
    	if(chat != null)
    	{
	        String[] args = {chat.topicId + "", userId + ""};
	        Cursor cursor = database.rawQuery("select * from message_table where topic_id = ?  and userId=? ", args);
	        
	        // 在事务中逐条删除消息
	        database.beginTransaction();
	        cursor.moveToLast();
	        while (!cursor.isBeforeFirst()) {
	            String[] deleteArgs = {cursor.getLong(cursor.getColumnIndex("message_id")) + "", userId + ""};
	            database.execSQL("delete from message_table where message_id = ?  and userId=? ", deleteArgs);
	            cursor.moveToPrevious();
	        }
	        // Marking success before endTransaction is what makes the deletes commit; ending
	        // without it rolls them back.
	        database.setTransactionSuccessful();
	        database.endTransaction();
	        cursor.close();
	        chat.messageList.clear();
    	}
        return true;
    }
}
