/*
 * Manages the local SQLite cache file baobeiquan.db at schema version 180. It holds message topics
 * and messages, forums with their topics, images and comments, shortcut messages, and school,
 * class and user contact lists. One helper and one open database are kept in static fields:
 * getWritableDb creates both on first use, and getReadableDb returns the same database once it
 * exists. Every schema upgrade drops the tables and recreates them empty, so cached rows are not
 * carried across versions.
 */
package com.zentezo.safeschool.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared by both getters, so whichever opens it first fixes the connection the other returns.
	 */
	private static SQLiteDatabase database;

	/**
	 * Created only by getWritableDb, with the context of its first caller.
	 */
	private static CacheDatabaseHelper instance;


	protected CacheDatabaseHelper(Context context) {
		super(context, "baobeiquan.db", null, 180);
	}

	/**
	 * Returns null until getWritableDb has created the helper. After that it opens a readable
	 * database only if none is cached; otherwise it returns the cached one, which is writable if
	 * getWritableDb opened it.
	 */
	public static SQLiteDatabase getReadableDb() {
		if (instance == null) {
			database = null;
		} else {
			if (database == null) {
				database = instance.getReadableDatabase();
			}
		}
		return database;
	}

	/**
	 * A context passed after the first call is ignored, because the helper and the database are
	 * reused.
	 */
	public static SQLiteDatabase getWritableDb(Context context) {
		if (instance == null) {
			instance = new CacheDatabaseHelper(context);
		}
		if (database == null) {
			database = instance.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Removes every table onCreate makes, plus message_state_table. In SQLite, dropping a table
	 * also removes its indexes, so onCreate can recreate them without a name clash.
	 */
	public void dropAllTables(SQLiteDatabase db) {
		db.execSQL("drop table if exists message_topic_table");
		db.execSQL("drop table if exists message_table");
		db.execSQL("drop table if exists forum_table");
		db.execSQL("drop table if exists forum_topic_table");
		db.execSQL("drop table if exists forum_image_table");
		db.execSQL("drop table if exists forum_comment_table");
		db.execSQL("drop table if exists shortcut_message_table");
		db.execSQL("drop table if exists notice_contact_school_table");
		db.execSQL("drop table if exists notice_contact_class_table");
		db.execSQL("drop table if exists notice_contact_user_info_table");
		db.execSQL("drop table if exists message_state_table");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists message_topic_table(" +
				"topic_id integer PRIMARY KEY, " +
				"topic_title text, " +
				"topic_last_update_time text, " +
				"topic_content text, " +
				"topic_content_type integer, " +
				"topic_receiver_id integer, " +
				"topic_server_id integer, " +
				"topic_receiver_type integer, "+
				"userId integer " +
				")");

		db.execSQL("create table if not exists message_table(" +
				"message_id integer PRIMARY KEY, " +
				"topic_id integer, " +
				"message_server_id integer, " +
				"message_client_id integer, " +
				"message_sender_id integer, " +
				"message_content_type integer, " +
				"message_content text, " +
				"message_content_url text, " +
				"message_time text, " +
				"message_audio_len text, " +
				"message_image_width integer, "+
				"message_image_height integer, "+
				"message_read_state integer, "+
				"userId integer, "+
				"message_send_state integer "+
				")");
		// Created without if not exists. This works because onCreate runs only on a new database
		// or right after dropAllTables has removed the table and its index.
		db.execSQL("create index idx_id on message_table(message_id)");
		
		db.execSQL("create table if not exists forum_table(" +
				"userId integer KEY," +
				"forum_id integer PRIMARY KEY, " +
				"forum_name text, " +
				"forum_last_speaker_id integer, " +
				"forum_last_speaker_name text, " +
				"forum_last_speaker_url text, " +
				"forum_last_content text, " +
				"forum_background text, " +
				"forum_background_local_path text, "+
				"forum_role integer "+
				")");

		db.execSQL("create table if not exists forum_topic_table(" +
				"forum_topic_id integer PRIMARY KEY, " +
				"forum_id integer, " +
				"forum_topic_author_id integer, " +
				"forum_topic_author_name text, " +
				"forum_topic_author_url text, " +
				"forum_topic_content text, " +
				"forum_topic_imgCount integer, " +
				"forum_topic_time text, " +
				"forum_topic_prefer text," +
				"forum_topic_author_role text" +
				")");

		db.execSQL("create table if not exists forum_image_table(" +
				"forum_image_id integer PRIMARY KEY, "+
				"forum_topic_id integer, " +
				"forum_image_url text, " +
				"forum_image_path text, " +
				"forum_image_thumb_url text, " +
				"forum_image_thumb_path text " +
				")");

		db.execSQL("create table if not exists forum_comment_table(" +
				"forum_comment_id integer PRIMARY KEY, " +
				"forum_topic_id integer, " +
				"forum_comment_author_id integer, " +
				"forum_comment_author_name text, " +
				"forum_comment_reply_id integer, " +
				"forum_comment_reply_name text, " +
				"forum_comment_content text, " +
				"forum_comment_time text, " +
				"forum_comment_author_url text" +
				")");

		db.execSQL("create table if not exists shortcut_message_table(" +
				"message_id integer, " +
				"message_originate_id integer PRIMARY KEY, " +
				"message_sender_id integer, " +
				"message_shortcut_type integer, " +
				"message_content text, " +
				"message_recive_time text, " +
				"message_unread_flag integer, " +
				"message_send_flag integer, " +
				"userId integer" +
				")");

		db.execSQL("create table if not exists notice_contact_school_table(" +
				"school_id integer PRIMARY KEY, " +
				"school_name text, " +
				"userId integer "+
				")");

		// user_group_id is not unique in this table, so an autoincrement key identifies each row.
		db.execSQL("create table if not exists notice_contact_class_table(" +
				"user_group_id integer, " +
				"user_group_name text, " +
				"class_type integer, " +
				"school_id integer, " +
				"auto_key_id integer PRIMARY KEY AUTOINCREMENT "+
				")");

		// The composite key allows one row per user for each combination of group and class type.
		db.execSQL("create table if not exists notice_contact_user_info_table(" +
				"user_id integer, " +
				"children_id integer, " +
				"user_name text, " +
				"pinyin text, " +
				"role integer, " +
				"user_group_id integer, " +
				"class_type integer, " +
				"user_group_name text, " +
				"class_id text, " +
				"class_name text, " +
				"contact_phone_number text, " +
				"avatar text, "+
				"  PRIMARY KEY(user_id, user_group_id, class_type)" +
				")");
		
		db.execSQL("create index idx_shortcut_msg_id on shortcut_message_table(message_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each upgrade wipes all cached data and rebuilds the schema from scratch.
		dropAllTables(db);
		onCreate(db);
	}

}
