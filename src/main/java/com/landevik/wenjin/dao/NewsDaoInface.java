/*
 * Contract for the news cache store: the add methods write one bean tagged with a saveType string.
 * The query, update and delete methods take a SQL where clause with ? placeholders filled from
 * whereArgs, as NewsManage passes "save_type= ?".
 */
package com.landevik.wenjin.dao;

import android.content.ContentValues;

import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.entity.WcmBasicData;

import java.util.List;
import java.util.Map;

public interface NewsDaoInface {

    public boolean addCache(NewsItemShowCommonBean bean, String saveType);

    public boolean addAdCache(AdBean bean, String saveType);
    
    public boolean addBaseDataCache(WcmBasicData bean, String saveType);

    public boolean deleteCache(String whereClause, String[] whereArgs);

    public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs);

    public Map<String, String> viewCache(String whereClause, String[] whereArgs);

    public List<Map<String, String>> listCache(String whereClause, String[] whereArgs);

    public void clearFeedTable();
}
