/*
 * Converts knowledge items into maps with the keys news_title, news_date and news_articleId, the
 * same keys BabyDetailsActivity reads as intent extras. Items keep their input order, and an empty
 * list gives an empty list.
 */
package com.zentezo.safeschool.babyguide;

import com.zentezo.safeschool.model.KnowledgeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KnowledgeItemMapper {

    public static List<HashMap<String, Object>> toMapList(List<KnowledgeItem> news) {

        List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
        for (KnowledgeItem newsItem : news) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("news_title", newsItem.getTitle());
            map.put("news_date", newsItem.getsendTime());
            map.put("news_articleId", newsItem.getArticleId());
            mapList.add(map);
        }
        return mapList;
    }
}
