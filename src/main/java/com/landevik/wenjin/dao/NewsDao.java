/*
 * Reads and writes the single cache table from SQLHelper, where news items, ads and base data
 * share the same generic text columns and are told apart by save_type. The three add methods map
 * their bean's fields onto those columns through one insert helper. Readers get rows back as
 * column-name-to-string maps, so a caller must know which mapping a save_type used before reading
 * values.
 */
package com.landevik.wenjin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landevik.wenjin.db.SQLHelper;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.entity.WcmBasicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存表的读写
 */
public class NewsDao implements NewsDaoInface {

    private final SQLHelper helper;

    public NewsDao(Context context) {
        helper = new SQLHelper(context);
    }

    @Override
    public boolean addCache(NewsItemShowCommonBean bean, String saveType) {
        // News maps id, title n, abstract ab, author au, time rt, icon ic, url and top flag;
        // news_common stays null.
        return insert(bean.getId(), bean.getN(), bean.getAb(), bean.getAu(), bean.getRt(), bean.getIc(),
                bean.getUrl(), bean.getTop(), null, saveType);
    }

    /**
     * 与 NewsManage.getAdFromDB 相同的列映射
     */
    @Override
    public boolean addAdCache(AdBean bean, String saveType) {
        // Ad fields are placed by position, e.g. adlocation lands in content and manageid in
        // news_time, so reading back must use the same positions.
        return insert(bean.getAid(), bean.getAdname(), bean.getAdlocation(), bean.getAdorder(), bean.getManageid(),
                bean.getPictureurl(), bean.getUrl(), bean.getStatus(), bean.getCreatetime(), saveType);
    }

    /**
     * 与 NewsManage.getBaseDataFromDB 相同的列映射
     */
    @Override
    public boolean addBaseDataCache(WcmBasicData bean, String saveType) {
        // Only four URLs are stored: apkurl in id, searchurl in name, notifylpturl in content,
        // notifyurl in news_person; the rest are null.
        return insert(bean.getApkurl(), bean.getSearchurl(), bean.getNotifylpturl(), bean.getNotifyurl(), null,
                null, null, null, null, saveType);
    }

    private boolean insert(String id, String name, String content, String person, String time, String imageUrl,
            String newsUrl, String top, String common, String saveType) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("content", content);
        values.put("news_person", person);
        values.put("news_time", time);
        values.put("image_url", imageUrl);
        values.put("news_url", newsUrl);
        values.put("news_top", top);
        values.put("news_common", common);
        values.put("save_type", saveType);
        // SQLiteDatabase.insert returns -1 on failure, which gives false; any row id means
        // success.
        return helper.getWritableDatabase().insert(SQLHelper.TABLE_CACHE, null, values) != -1;
    }

    @Override
    public boolean deleteCache(String whereClause, String[] whereArgs) {
        // True only if at least one row was deleted; a null whereClause deletes every row.
        return helper.getWritableDatabase().delete(SQLHelper.TABLE_CACHE, whereClause, whereArgs) > 0;
    }

    @Override
    public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs) {
        // True only if at least one row changed; no match gives false.
        return helper.getWritableDatabase().update(SQLHelper.TABLE_CACHE, values, whereClause, whereArgs) > 0;
    }

    /**
     * @return 第一条匹配记录, 没有时为空 map
     */
    @Override
    public Map<String, String> viewCache(String whereClause, String[] whereArgs) {
        List<Map<String, String>> rows = listCache(whereClause, whereArgs);
        // Takes the first row in _id order, the earliest inserted match; an empty map, not null,
        // when none match.
        return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
    }

    @Override
    public List<Map<String, String>> listCache(String whereClause, String[] whereArgs) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // A null column list selects all columns, and ordering by _id returns rows in insertion
        // order.
        Cursor cursor = helper.getReadableDatabase().query(SQLHelper.TABLE_CACHE, null, whereClause, whereArgs,
                null, null, "_id");
        // finally closes the cursor even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column, _id included, is read as a string, and SQL NULL becomes a null
                    // value.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    @Override
    public void clearFeedTable() {
        // The null clause removes rows of every save_type, not only news.
        helper.getWritableDatabase().delete(SQLHelper.TABLE_CACHE, null, null);
    }

    /**
     * 删除 column 与 pattern 相似(LIKE)的记录
     */
    public void deleteLikeData(String column, String pattern) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The pattern is bound as an argument and carries its own % or _ wildcards, while the
        // column name is joined into the SQL as given.
        db.delete(SQLHelper.TABLE_CACHE, column + " LIKE ?", new String[]{pattern});
    }
}
