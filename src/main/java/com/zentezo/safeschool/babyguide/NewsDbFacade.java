/*
 * Static wrappers over BabyGuideDbHelper that take a Context. Each call creates a new helper and
 * stores it in the shared static field, replacing the previous one. closeHelper closes only the
 * latest helper. Because every helper method closes its database before returning, no connection
 * stays open between calls.
 */
package com.zentezo.safeschool.babyguide;

import android.content.Context;

import com.zentezo.safeschool.model.KnowledgeItem;
import com.zentezo.safeschool.model.News;
import com.zentezo.safeschool.model.NewsTop;

import java.util.List;

public class NewsDbFacade {
	static BabyGuideDbHelper helper = null;
	
	public static List<KnowledgeItem> queryNewsByType(Context context,String type){
		helper = new BabyGuideDbHelper(context);
		return helper.queryNewsByType(type);
	}
	
	public static List<KnowledgeItem> queryNewsBefore(Context context,String articleId,String type){
		helper = new BabyGuideDbHelper(context);
		return helper.queryNewsBefore(articleId,type);
	}
	
	/**
	 * Only the most recently created helper is closed, because earlier ones are not kept.
	 */
	public static void closeHelper(){
		if(helper != null)
			helper.close();
	}
	
	/**
	 * Parameters arrive as (articleId, date, title, content) and are passed to the helper as
	 * (articleId, content, title, date).
	 */
	public static void saveNewsDetail(Context context,String articleId,String date,String title,String content){
		helper = new BabyGuideDbHelper(context);
		helper.saveNewsDetail(articleId, content,title,date);
	}
	
	public static void saveNewsItems(List<KnowledgeItem> items,Context context,String type){
		helper = new BabyGuideDbHelper(context);
		helper.saveNewsItems(items, type);
	}
	
	public static void saveNewsTop(Context context,String type,NewsTop newsTop){
		helper = new BabyGuideDbHelper(context);
		helper.saveNewsTop(newsTop, type);
	}
	
	public static NewsTop queryNewsTop(Context context,String type){
		helper = new BabyGuideDbHelper(context);
		return helper.queryNewsTop(type);
	}
	public static News queryNewsDetail(Context context,String articleId){
		helper = new BabyGuideDbHelper(context);
		return helper.queryNewsDetail(articleId);
	}
}
