/*
 * SQLite cache for baby-guide content, held in three tables. newslist holds list rows keyed by an
 * integer articleId, newstop holds one featured item per type, and newsdetail holds full article
 * bodies keyed by articleId. Each method opens the database, runs its query or write, and closes
 * the database before returning, so no connection stays open between calls. The schema is version
 * 1 and onUpgrade changes nothing.
 */
package com.zentezo.safeschool.babyguide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentezo.safeschool.model.KnowledgeItem;
import com.zentezo.safeschool.model.News;
import com.zentezo.safeschool.model.NewsTop;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存新闻列表休
 */
public class BabyGuideDbHelper extends SQLiteOpenHelper {


    /**
     * Opens the database file "babyguide.db" at schema version 1.
     */
    public BabyGuideDbHelper(Context context) {
        super(context, "babyguide.db", null, 1);
    }

    /**
     * Returns every cached list row for the given type, sorted by articleId descending. Because
     * articleId is an integer column, the sort is numeric. Returns an empty list when nothing is
     * stored.
     */
    public List<KnowledgeItem> queryNewsByType(String type) {
        List<KnowledgeItem> list = new ArrayList<KnowledgeItem>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query("newslist", new String[]{"title", "articleId",
                "date"}, "type=?", new String[]{type}, null, null, "articleId desc ");
        while (c.moveToNext()) {
            KnowledgeItem item = new KnowledgeItem();
            item.setArticleId(c.getString(c.getColumnIndex("articleId")));
            item.setTitle(c.getString(c.getColumnIndex("title")));
            item.setsendTime(c.getString(c.getColumnIndex("date")));
            list.add(item);
        }
        c.close();
        database.close();
        return list;
    }

    /**
     * Returns one page of at most 10 rows of the type whose articleId is below the given id,
     * newest first. Example: with ids 1 to 25 stored, passing "15" returns 14 down to 5.
     */
    public List<KnowledgeItem> queryNewsBefore(String articleId, String type) {
        List<KnowledgeItem> list = new ArrayList<KnowledgeItem>();
        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "select * from  newslist where  type= ? and  articleId < ? order by articleId desc limit 0 , ?";
        Cursor c = database.rawQuery(sql, new String[]{type, articleId, "10"});
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // The loop reuses the parameter variables type and articleId. The query
                    // arguments were already bound, so this does not change the query. Any
                    // exception in the loop is swallowed, and the rows read so far are returned.
                    type = c.getString(c.getColumnIndex("type"));
                    articleId = c.getString(c.getColumnIndex("articleId"));
                    String date = c.getString(c.getColumnIndex("date"));
                    String title = c.getString(c.getColumnIndex("title"));
                    KnowledgeItem item = new KnowledgeItem(title, articleId, date);
                    list.add(item);
                }
            } catch (Exception e) {

            } finally {
                c.close();
                database.close();
            }
        } else {
            database.close();
        }
        return list;
    }

    public void saveNewsItem(KnowledgeItem item, String type) {
        ContentValues cv = new ContentValues();
        // articleId must parse as a long; otherwise NumberFormatException leaves this method
        // before anything is written. replace overwrites any row with the same articleId, so
        // saving again updates its type, title and date.
        cv.put("articleId", Long.parseLong(item.getArticleId()));
        cv.put("type", type);
        cv.put("title", item.getTitle());
        cv.put("date", item.getsendTime());
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            database.replace("newslist", null, cv);
            database.close();
        }
    }

    /**
     * Inserts only when no detail exists for articleId, so a stored body is never updated.
     * hasNewsDetail opens and closes the database itself before this opens a writable one. Insert
     * errors are swallowed.
     */
    public void saveNewsDetail(String articleId, String content,
                               String title, String date) {
        ContentValues cv = new ContentValues();
        if (!hasNewsDetail(articleId)) {
            cv.put("articleId", articleId);
            cv.put("content", content);
            cv.put("title", title);
            cv.put("date", date);
            SQLiteDatabase database = this.getWritableDatabase();
            if (database != null) {
                try {
                    database.insert("newsdetail", null, cv);
                } catch (Exception e) {
                } finally {
                    database.close();
                }
            }
        }

    }

    /**
     * Each item is saved with its own open and close, with no transaction. An exception on one
     * item stops the loop, and the items before it stay saved.
     */
    public void saveNewsItems(List<KnowledgeItem> items, String type) {
        for (KnowledgeItem item : items) {
            saveNewsItem(item, type);
        }
    }

    /**
     * type is the primary key of newstop, so replace keeps a single featured row per type.
     */
    public void saveNewsTop(NewsTop newsTop, String type) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("topImgUrl", newsTop.getTopImgUrl());
        cv.put("title", newsTop.getTitle());
        cv.put("description", newsTop.getDescription());
        cv.put("date", newsTop.getSendTime());
        cv.put("articleId", newsTop.getArticleId());
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            database.replace("newstop", null, cv);
            database.close();
        }
    }

    /**
     * Returns the featured item for a type, or null when none is stored or the read throws. At
     * most one row matches because type is the key.
     */
    public NewsTop queryNewsTop(String type) {
        NewsTop newsTop = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("newstop", new String[]{"title", "articleId",
                        "date", "description", "topImgUrl"}, "type=?", new String[]{type},
                null, null, null, null);
        try {
            while (c.moveToNext()) {
                newsTop = new NewsTop();
                newsTop.setArticleId(c.getString(c.getColumnIndex("articleId")));
                newsTop.setTitle(c.getString(c.getColumnIndex("title")));
                newsTop.setSendTime(c.getString(c.getColumnIndex("date")));
                newsTop.setDescription(c.getString(c.getColumnIndex("description")));
                newsTop.setTopImgUrl(c.getString(c.getColumnIndex("topImgUrl")));
            }

        } catch (Exception e) {
            return null;
        } finally {
            c.close();
            db.close();
        }
        return newsTop;
    }

    /**
     * True only when a newsdetail row with this articleId exists. A query that throws gives false.
     */
    public boolean hasNewsDetail(String articleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query("newsdetail", new String[]{"articleId",
                    "content"}, "articleId=?", new String[]{articleId}, null, null, null, null);
            if (c.getCount() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return false;

    }

    /**
     * Returns null when no detail is stored. Otherwise builds the News from title, date, articleId
     * and content.
     */
    public News queryNewsDetail(String articleId) {
        News news = null;
        new News();
        if (hasNewsDetail(articleId)) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query("newsdetail", new String[]{"articleId",
                            "content", "title", "date"}, "articleId=?", new String[]{articleId},
                    null, null, null, null);
            try {
                if (c.moveToNext()) {
                    news = new News(c.getString(c.getColumnIndex("title")),
                            c.getString(c.getColumnIndex("date")),
                            c.getString(c.getColumnIndex("articleId")),
                            c.getString(c.getColumnIndex("content")));
                }

            } catch (Exception e) {

            } finally {
                c.close();
                db.close();
            }
        }
        return news;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Making articleId an INTEGER PRIMARY KEY is what gives numeric ordering and lets replace
        // match rows by id.
        db.execSQL("CREATE TABLE IF NOT EXISTS newslist (articleId integer PRIMARY KEY ," +
                "type varchar,title varchar,date varchar)");
        db.execSQL("CREATE TABLE IF NOT EXISTS newstop (type varchar PRIMARY KEY ," +
                "topImgUrl varchar,title varchar,description varchar,date varchar,articleId varchar)");
        // newsdetail is also keyed by an integer articleId, so a second insert for the same id is
        // rejected; saveNewsDetail checks for this first.
        db.execSQL("CREATE TABLE IF NOT EXISTS newsdetail (articleId INTEGER PRIMARY KEY ," +
                "content text,title varchar,date varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
