/*
 * Caches one class forum's topics, their images and their comments in local SQLite tables, and
 * keeps an in-memory page of topics for display. getInstance makes a single instance, which opens
 * the writable database once; every read and write goes through that connection. Server data comes
 * in through replaceData or the single-row save methods. getTopicListForRefresh fills the list and
 * getTopicListNextPage extends it, and each loaded topic gets its images and comments attached by
 * per-topic queries. Call setForumId before saving or loading, because both use the stored forum
 * id, and synchToDelete applies the held deletion id lists to the tables.
 */
package com.zentezo.safeschool.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zentezo.safeschool.config.CacheDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题列表的数据管理类 单例类
 */
public class TopicListManager {
	/**
	 * Created lazily by getInstance and never reset here, so every caller shares one instance.
	 */
	private static TopicListManager manager = null;
	/**
	 * In-memory topics, newest first. A refresh replaces the contents and next-page appends, so
	 * the last entry is the paging bound.
	 */
	private List<TopicInfo> topicList = null;
	/**
	 * Written into every saved topic row and used as the filter when loading topic lists.
	 */
	private long forumId = 0;
	private boolean isManagerRole = false;
	private boolean isShowRefresh=false;
	public boolean isShowRefresh() {
		return isShowRefresh;
	}

	public void setShowRefresh(boolean isShowRefresh) {
		this.isShowRefresh = isShowRefresh;
	}

	private List<Long> addTopicIds = new ArrayList<Long>();
	/**
	 * Read by synchToDelete. Each topic id here loses its images, comments and topic row, and each
	 * id in deletedCommentIds loses one comment row.
	 */
	private List<Long> deletedTopicIds = new ArrayList<Long>();
	private List<Long> deletedCommentIds = new ArrayList<Long>();

	public List<Long> getAddTopicIds() {
		return addTopicIds;
	}

	public void setAddTopicIds(List<Long> addTopicIds) {
		this.addTopicIds = addTopicIds;
	}

	public List<Long> getDeletedCommentIds() {
		return deletedCommentIds;
	}

	public void setDeletedCommentIds(List<Long> deletedCommentIds) {
		this.deletedCommentIds = deletedCommentIds;
	}

	private String forumName;
	/**
	 * One writable connection, opened in the constructor and used by every method. dbIsOpen closes
	 * it and nothing here reopens it.
	 */
	private SQLiteDatabase db;

	private TopicListManager(Context context) {
		this.topicList = new ArrayList<TopicInfo>();
		// The context is only used here, so later getInstance calls with other contexts return the
		// instance built from the first one.
		db = CacheDatabaseHelper.getWritableDb(context);
	}

	/**
	 * db关闭方法
	 */
	public void dbIsOpen() {
		// Closes the shared connection only if it is still open, so repeat calls do nothing. Call
		// it only when no more database work through this instance is expected.
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 替换topic的点赞标识
	 * @param  topic
	 */
	public void replacePrefer(TopicInfo topic) {
		ContentValues values = new ContentValues();
		values.put("forum_topic_prefer", topic.getIsPrefer());
		// An update only changes an existing row with this topic id; a topic that was never saved
		// gets nothing written.
		db.update("forum_topic_table", values, "forum_topic_id=?",
				new String[] { topic.getId() + "" });
		
	}

	/**
	 * 编辑要删除的话题的ID集合
	 * @param  deletedTopicIds
	 */
	public void setDeletedTopicIds(List<Long> deletedTopicIds) {
		this.deletedTopicIds = deletedTopicIds;
	}

	/**
	 * 获得要删除的话题的ID集合
	 * @return List<Long>
	 */
	public List<Long> getDeletedTopicIds() {
		return deletedTopicIds;
	}

	/**
	 * 获得班级聊天室的名称
	 * @return String
	 */
	public String getForumName() {
		return forumName;
	}

	/**
	 * 设置班级聊天室的名称
	 * @param  forumName
	 */
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	/**
	 * 获取当前用户是否为管理员
	 * @return boolean
	 */
	public boolean isManagerRole() {
		return isManagerRole;
	}

	/**
	 * 设置当前用户是否为管理员
	 * @param  isManagerRole
	 */
	public void setManagerRole(boolean isManagerRole) {
		this.isManagerRole = isManagerRole;
	}

	/**
	 * 获取班级聊天室的ID
	 * @return long
	 */
	public long getForumId() {
		return forumId;
	}

	/**
	 * 设置班级聊天室的ID
	 * @param  forumId
	 */
	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	/**
	 * 清空所有表的数据
	 */
	public void deleteAllTable() {
		// The in-memory list is cleared before the tables, so it is empty even if a delete below
		// fails.
		topicList.clear();
		// If one delete throws, the error is logged and the tables after it are left as they were.
		// For example, a failure on forum_image_table leaves forum_comment_table untouched.
		try {
			db.delete("forum_table", null, null);
			db.delete("forum_topic_table", null, null);
			db.delete("forum_image_table", null, null);
			db.delete("forum_comment_table", null, null);
		} catch (Exception e) {
			Log.d("deleteAllTable", "\u6ca1\u6709\u6570\u636e\u5e93");
			return;
		}
	}

	/**
	 * 根据commentId删除评论
	 * @param  commentId
	 */
	public void deleteComment(long commentId) {
		// Removes one comment row by id, whatever its topic; comment lists already loaded in
		// memory are not changed.
		db.execSQL("delete from forum_comment_table where forum_comment_id=?",
				new String[] { commentId + "" });
	}

	/**
	 * 获取该话题的图片集合
	 * @param  topic
	 */
	private void getImagesByTopicId(TopicInfo topic) {
		// Rows come back in ascending image id order. Columns are read by position (2 for the
		// image URL, 4 for the thumbnail URL), so this depends on the table's column order.
		Cursor cursor = db.rawQuery("select * from forum_image_table where forum_topic_id=?order by forum_image_id asc ",
				new String[] { topic.getId() + "" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String imageUrl = cursor.getString(2);
				String imagePath = cursor.getString(3);
				String imageThumbnailUrl = cursor.getString(4);
				String imageThumbnailPath = cursor.getString(5);
				TopicImageInfo image = new TopicImageInfo(
						imageThumbnailUrl, imageUrl);
				// Appends without clearing first, unlike getCommentsByTopicId, so it expects a
				// topic whose image list is still empty.
				topic.getImagesList().add(image);
			}
			cursor.close();
		}
	}

	/**
	 * 获取列表的刷新过程方法
	 */
	public void getTopicListForRefresh() {
		Log.i("dcc", "getTopicListForRefresh");
		// Newest page: up to 10 topics of the current forum with the highest topic ids, in
		// descending order.
		Cursor cursor = db
				.rawQuery(
						"select * from forum_topic_table where forum_id=? order by forum_topic_id desc limit 0 , ?",
						new String[] { this.forumId + "", "10" });
		if (cursor != null) {
			// The list is cleared only once a cursor exists, so the old contents stay if the query
			// returns null.
			topicList.clear();
			while (cursor.moveToNext()) {
				long topicId = cursor.getLong(cursor
						.getColumnIndex("forum_topic_id"));
				long forumId = cursor.getLong(cursor
						.getColumnIndex("forum_id"));
				long authorId = cursor
						.getLong(cursor
								.getColumnIndex("forum_topic_author_id"));
				String authorName = cursor
						.getString(cursor
								.getColumnIndex("forum_topic_author_name"));

				String authorUrl = cursor
						.getString(cursor
								.getColumnIndex("forum_topic_author_url"));
				String content = cursor
						.getString(cursor
								.getColumnIndex("forum_topic_content"));
				String time = cursor.getString(cursor
						.getColumnIndex("forum_topic_time"));
				String isPrefer = cursor.getString(cursor
						.getColumnIndex("forum_topic_prefer"));
				String authorRole = cursor.getString(cursor.getColumnIndex("forum_topic_author_role"));
				TopicInfo topic = new TopicInfo(topicId, forumId, authorId,
						authorName, authorUrl, content, time, isPrefer,authorRole);
				// 设置图片
				getImagesByTopicId(topic);
				//设置评论
				getCommentsByTopicId(topic);
				topicList.add(topic);

			}
			cursor.close();
		}
	}

	/**
	 * 获取列表的下一页方法
	 * @return int 读取到的条数
	 */
	public int getTopicListNextPage() {
		// Keyset paging uses the id of the last loaded topic as an exclusive upper bound. If the
		// list ends with topic id 120, it loads up to 10 topics with ids below 120, newest first,
		// and appends them. topicList must not be empty, since get(size - 1) on an empty list
		// throws.
		Cursor cursor = db
				.rawQuery(
						"select * from forum_topic_table where forum_id=? and forum_topic_id<? order by forum_topic_id desc limit 0 , ?",
						new String[] {
								this.forumId + "",
								topicList.get(topicList.size() - 1).getId()
										+ "", "10" });
		if (cursor != null) {
			// Row count taken before iterating; 0 tells the caller there is nothing older.
			int result = cursor.getCount();
			while (cursor.moveToNext()) {
				long topicId = cursor.getLong(cursor
						.getColumnIndex("forum_topic_id"));
				long forumId = cursor.getLong(cursor
						.getColumnIndex("forum_id"));
				long authorId = cursor
						.getLong(cursor
								.getColumnIndex("forum_topic_author_id"));
				String authorName = cursor
						.getString(cursor
								.getColumnIndex("forum_topic_author_name"));

				String authorUrl = cursor
						.getString(cursor
								.getColumnIndex("forum_topic_author_url"));
				String content = cursor
						.getString(cursor
								.getColumnIndex("forum_topic_content"));
				String time = cursor.getString(cursor
						.getColumnIndex("forum_topic_time"));
				String isPrefer = cursor.getString(cursor
						.getColumnIndex("forum_topic_prefer"));
				String authorRole = cursor.getString(cursor.getColumnIndex("forum_topic_author_role"));
				TopicInfo topic = new TopicInfo(topicId, forumId, authorId,
						authorName, authorUrl, content, time, isPrefer, authorRole);
				// 设置图片
				getImagesByTopicId(topic);
				// 设置评论
				getCommentsByTopicId(topic);
				topicList.add(topic);

			}
			cursor.close();
			return result;
		} else {

			return 0;
		}
	}

	/**
	 * 获取该话题的评论集合
	 * @param  topic
	 */
	private void getCommentsByTopicId(TopicInfo topic) {
		Cursor cursor = db.rawQuery("select * from forum_comment_table where forum_topic_id=?order by forum_comment_id asc ",
				new String[] { topic.getId() + "" });
		// Clearing first means the topic ends with exactly the stored comments, in ascending
		// comment id order.
		topic.getCommentsList().clear();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor
						.getColumnIndex("forum_comment_id"));
				long author = cursor
						.getLong(cursor
								.getColumnIndex("forum_comment_author_id"));
				String authorName = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_author_name"));
				String reply = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_reply_id"));
				String replyName = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_reply_name"));
				String time = cursor.getString(cursor
						.getColumnIndex("forum_comment_time"));
				String content = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_content"));
				String authorUrl = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_author_url"));
				TopicCommentInfo comment = new TopicCommentInfo(id, author,
						authorName, reply, replyName, content, time,
						authorUrl, topic.getId());
				Log.d("\u4fdd\u5b58\u7684commentlist", comment.getTopicId()+"----"+comment.getContent());
				topic.getCommentsList().add(comment);
			}
			cursor.close();
		}
	}

	/**
	 * 获取单一话题主体方法
	 * @param  topicId
	 * @return TopicInfo
	 */
	public TopicInfo getTopicInfoByTopicId(long topicId) {
		Log.i("dcc", "getTopicInfoByTopicId");
		// Most columns are read by position (1 for the forum id through 8 for prefer, skipping 6)
		// and only the role by name, so the table's column order decides what lands in each field.
		Cursor cursor = db.rawQuery("select * from forum_topic_table where forum_topic_id=?", new String[]{topicId+""});
		// Stays null when no row matches, so callers must check the result.
		TopicInfo topicInfo = null;
		if (cursor != null) {
			// If several rows matched, each pass rebuilds topicInfo and only the last one is
			// returned.
			while (cursor.moveToNext()) {
				long forumId = cursor.getLong(1);
				long authorId = cursor.getLong(2);
				String authorName = cursor.getString(3);
				String authorUrl = cursor.getString(4);
				String content =cursor.getString(5);
				String time =cursor.getString(7);
				String isPrefer =cursor.getString(8);
				String authorRole =cursor.getString(cursor.getColumnIndex("forum_topic_author_role"));
				topicInfo = new TopicInfo(topicId, forumId, authorId, authorName, authorUrl, content, time, isPrefer,authorRole);
				//设置图片和评论
				getImagesByTopicId(topicInfo);
				getCommentsByTopicId(topicInfo);
			}
			cursor.close();
		}
		return topicInfo;
	}

	/**
	 * 获取列表管理类的单例的方法
	 * @param  context
	 * @return TopicListManager
	 */
	public static synchronized TopicListManager getInstance(Context context) {
		// synchronized makes the null check and the creation happen once, even when several
		// threads call at first use.
		if (manager == null) {
			manager = new TopicListManager(context);
		}
		return manager;
	}

	/**
	 * 获取最新主题的集合的方法
	 * @return List<TopicInfo>
	 */
	public List<TopicInfo> getTopicList() {
		return topicList;
	}

	/**
	 * 设置主题集合的方法
	 * @param  topicList
	 */
	public void setTopicList(List<TopicInfo> topicList) {
		// Replaces the list object itself, so refresh and paging then work on the supplied list.
		this.topicList = topicList;
	}

	/**
	 * 根据commentId读取该条评论并加入话题的评论集合
	 * @param  topic
	 * @param  commentsByCommentId
	 */
	public void getCommentsByCommentId(TopicInfo topic,long commentsByCommentId) {
		// Matches on both comment id and topic id, so a comment stored under another topic is not
		// found. Results are appended to the topic's comment list without clearing it.
		Cursor cursor = db.rawQuery("select * from forum_comment_table where forum_comment_id=? and forum_topic_id=?",
				new String[] { commentsByCommentId + "", topic.getId() + "" });

		if (cursor != null) {
			while (cursor.moveToNext()) {

				long author = cursor
						.getLong(cursor
								.getColumnIndex("forum_comment_author_id"));
				long topicId = cursor
						.getLong(cursor
								.getColumnIndex("forum_topic_id"));
				String authorName = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_author_name"));
				String reply = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_reply_id"));
				String replyName = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_reply_name"));
				String time = cursor.getString(cursor
						.getColumnIndex("forum_comment_time"));
				String content = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_content"));
				String authorUrl = cursor
						.getString(cursor
								.getColumnIndex("forum_comment_author_url"));
				// The comment id comes from the argument, which equals the matched column value.
				TopicCommentInfo comment = new TopicCommentInfo(commentsByCommentId, author,
						authorName, reply, replyName, content, time,
						authorUrl, topicId);
				topic.getCommentsList().add(comment);
			}
			cursor.close();
		}
	}

	/**
	 * 将话题及其评论、图片存入数据库
	 * @param  dataList
	 */
	public void replaceData(List<TopicInfo> dataList) {
		// For each topic, writes the topic row, then its comments, then its image rows. Each write
		// uses SQLite replace, which overwrites a row that collides on a unique or primary key
		// instead of failing.
		Log.i("dcc", "replaceDatalist's size" + dataList.size());
		for (int i = 0; i < dataList.size(); i++) {
			TopicInfo topic = dataList.get(i);
			this.saveTopicData(topic);
			this.saveCommentData(topic.getId(),topic.getCommentsList());
			this.saveImageData(topic.getId(), topic.getImagesUrl(),
					topic.getThumbnailsUrl());
		}
	}

	/**
	 * 保存单条评论
	 * @param   commentInfo
	 */
	public void saveCommentDataByCommentId(TopicCommentInfo commentInfo) {
		ContentValues values = new ContentValues();
		values.put("forum_comment_id", commentInfo.getId());
		values.put("forum_topic_id",
				commentInfo.getTopicId());
		values.put("forum_comment_author_id",
				commentInfo.getAuthor());
		values.put("forum_comment_author_name",
				commentInfo.getAuthorName());
		values.put("forum_comment_reply_id",
				commentInfo.getReply());
		values.put("forum_comment_reply_name",
				commentInfo.getReplyName());
		values.put("forum_comment_author_url",
				commentInfo.getAuthorUrl());
		values.put("forum_comment_content",
				commentInfo.getContent());
		values.put("forum_comment_time", commentInfo.getTime());
		// replace inserts the row, or first removes any row that conflicts on a unique key, so
		// saving the same comment again does not fail on that key.
		db.replace("forum_comment_table", null, values);
	}


	/**
	 * 将删除的数据在本地删除
	 */
	public void synchToDelete() {
		// For each deleted topic, image and comment rows keyed by its id go before the topic row.
		// The id lists are not cleared afterwards, so the next call applies them again unless the
		// caller resets them.
		for (int i = 0; i < deletedTopicIds.size(); i++) {
			db.execSQL("delete from forum_image_table where forum_topic_id=?",
					new String[] { deletedTopicIds.get(i) + "" });
			db.execSQL("delete from forum_comment_table where forum_topic_id=?",
					new String[] { deletedTopicIds.get(i) + "" });
			db.execSQL("delete from forum_topic_table where forum_topic_id=?",
					new String[] { deletedTopicIds.get(i) + "" });
		}
		// Comments deleted on their own are removed by comment id alone.
		for (int i = 0; i < deletedCommentIds.size(); i++) {
			db.execSQL("delete from forum_comment_table where forum_comment_id=?",
					new String[] { deletedCommentIds.get(i) + "" });
		}
	}

	/**
	 * 判断数据库中是否存在话题数据
	 * @return boolean
	 */
	public boolean isHasData() {
		Cursor cursor = null;
		// Starts true, so a failed query reports data as present; only an empty result sets false.
		boolean result = true;
		try {
			cursor = db.rawQuery("select * from forum_topic_table",
					null);
			if (cursor.getCount() == 0) {
				result = false;
			}
		} catch (Exception e) {
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 判断单一话题是否存在
	 * @param id
	 * @return boolean
	 */
	public boolean isHasTopic(long id) {
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = db.rawQuery("select * from forum_topic_table where forum_topic_id=?",
					new String[] { id + "" });
			if (cursor.getCount() == 0) {
				
			} else {
				result = true;
			}
		} catch (Exception e) {
			// A query error is reported the same as a found topic.
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reports whether a comment with commentId exists under topic id. The bind order (commentId,
	 * then id) matches the two placeholders, and a query error returns true, as in isHasTopic.
	 */
	@SuppressWarnings("finally")
	public boolean isHasComment(long id, long commentId) {
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = db
					.rawQuery("select * from forum_comment_table where forum_comment_id=? and forum_topic_id=?",
							new String[] {  commentId+"" ,id + "" });
			if (cursor.getCount() == 0) {
				
			} else {
				result = true;
			}
		} catch (Exception e) {
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 删除单一话题的方法
	 * @param  id
	 */
	public void deleteTopicById(long id) {
		// Image and comment rows for the topic are removed before the topic row, the same order as
		// synchToDelete.
		db.execSQL("delete from forum_image_table where forum_topic_id=?",
				new String[] { id + "" });
		db.execSQL("delete from forum_comment_table where forum_topic_id=?",
				new String[] { id + "" });
		db.execSQL("delete from forum_topic_table where forum_topic_id=?", new String[] { id + "" });
	}

	/**
	 * 添加单一主体数据存入表中
	 * @param  topic
	 */
	public void saveTopicData(TopicInfo topic) {
		ContentValues values = new ContentValues();
		values.put("forum_topic_id", topic.getId());
		// forum_id comes from this manager, not from the topic, so setForumId must match the forum
		// the topic belongs to.
		values.put("forum_id", this.forumId);
		values.put("forum_topic_author_id", topic.getAuthor());
		values.put("forum_topic_author_name",
				topic.getAuthorName());
		values.put("forum_topic_author_url",
				topic.getAuthorUrl());
		values.put("forum_topic_content", topic.getContent());
		// getImagesUrl must not be null here, because its length is stored as the image count.
		values.put("forum_topic_imgCount", topic
				.getImagesUrl().length);
		values.put("forum_topic_time", topic.getTime());
		values.put("forum_topic_prefer", topic.getIsPrefer());
		values.put("forum_topic_author_role", topic.getAuthorRole());
		db.replace("forum_topic_table", null, values);
	}

	/**
	 * Stores each comment under the topicId argument, not the topic id held by the comment object;
	 * an empty list writes nothing.
	 */
	public void saveCommentData(long topicId, List<TopicCommentInfo> commentList) {
		for (int i = 0; i < commentList.size(); i++) {
			TopicCommentInfo comment = commentList.get(i);
			ContentValues values = new ContentValues();
			values.put("forum_comment_id", comment.getId());
			values.put("forum_topic_id", topicId);
			values.put("forum_comment_author_id",
					comment.getAuthor());
			values.put("forum_comment_author_name",
					comment.getAuthorName());
			values.put("forum_comment_reply_id", comment.getReply());
			values.put("forum_comment_reply_name",
					comment.getReplyName());
			values.put("forum_comment_content",
					comment.getContent());
			values.put("forum_comment_time", comment.getTime());
			values.put("forum_comment_author_url",
					comment.getAuthorUrl());
			db.replace("forum_comment_table", null, values);
		}
	}

	/**
	 * 将话题的图片数据存入表中
	 */
	public void saveImageData(long topicId, String[] imageUrls,
			String[] thumbnailUrls) {
		// Nothing is written unless both arrays are non-null. The loop follows imageUrls, so
		// thumbnailUrls needs at least as many entries.
		if (imageUrls != null && thumbnailUrls != null) {
			for (int i = 0; i < imageUrls.length; i++) {
				ContentValues values = new ContentValues();
				// The image id is the topic id with the 1-based position appended as text; topic
				// 42's third image gives "423".
				values.put("forum_image_id", topicId + "" + (i + 1));
				values.put("forum_topic_id", topicId);
				values.put("forum_image_url", imageUrls[i]);
				// Local path columns are stored as empty strings at save time.
				values.put("forum_image_path", "");
				values.put("forum_image_thumb_url",
						thumbnailUrls[i]);
				values.put("forum_image_thumb_path", "");
				db.replace("forum_image_table", null, values);
			}
		}
	}

	/**
	 * 更新本地所有属于该用户的评论和topic的昵称
	 * @param  id
	 * @param  alias
	 */
	public void updateAlias(long id, String alias) {
		// Renames a user everywhere in the cache: as topic author, as comment author and as the
		// person replied to, each matched by the user id.
		this.updateAuthorName(id, alias);//更新topic的
		this.updateCommentAuthorName(id, alias);//更新comment的name
		this.updateCommentReplyName(id, alias);//更新回复对象的name
	}
	public void updateAuthorName(long id, String alias) {
		ContentValues values = new ContentValues();
		values.put("forum_topic_author_name", alias);
		// Matches author id across topics of every forum, not just the current one.
		db.update("forum_topic_table", values, "forum_topic_author_id=?",
				new String[] { id+"" });
	}

	public void updateCommentAuthorName(long id, String alias) {
		ContentValues values = new ContentValues();
		values.put("forum_comment_author_name", alias);
		db.update("forum_comment_table", values, "forum_comment_author_id=?",
				new String[] { id+"" });
	}

	public void updateCommentReplyName(long id, String alias) {
		ContentValues values = new ContentValues();
		values.put("forum_comment_reply_name", alias);
		// Comments replying to this user get the new name even when they are written by someone
		// else.
		db.update("forum_comment_table", values, "forum_comment_reply_id=?",
				new String[] { id+"" });
	}
}
