/*
 * Maps between the cache rows kept by NewsDao and the app's beans, keyed by a save_type string.
 * News items, ads and basic data are read from one set of column names, so each getter decides
 * which bean field a column feeds; for example, an ad's adorder comes from news_person. A single
 * instance is shared through getManage. List getters return null rather than an empty list when no
 * row matches.
 */
package com.landevik.wenjin.dao;

import android.content.ContentValues;
import android.database.SQLException;

import com.landevik.wenjin.db.SQLHelper;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.entity.WcmBasicData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsManage {

    private NewsDao newsDao;

    /**
     * Created on the first getManage call. The SQLHelper passed to later calls is ignored.
     */
    public static NewsManage newsManage;

    private NewsManage(SQLHelper sqlHelper) throws SQLException {
        if (newsDao == null) {
            newsDao = new NewsDao(sqlHelper.getContext());
        }
    }

    public static NewsManage getManage(SQLHelper sqlHelper) throws SQLException {
        if (newsManage == null)
            newsManage = new NewsManage(sqlHelper);
        return newsManage;
    }

    public boolean deleteTableData(String type) {
        return newsDao.deleteCache("save_type= ?", new String[]{type});

    }

    public boolean updateCommonNum(String num, String id) {
        ContentValues values = new ContentValues();
        values.put("news_common", num);
        return newsDao.updateCache(values, "id= ?", new String[]{id});

    }


    /**
     * Loads every row whose save_type equals type into NewsItemShowCommonBean objects, in the
     * order listCache returns them. Returns null when there are no rows, so callers must
     * null-check before iterating.
     */
    public List<NewsItemShowCommonBean> getNewsFromDB(String type) {

        List<Map<String, String>> maplist = newsDao.listCache("save_type= ?", new String[]{type});
        if (maplist != null && !maplist.isEmpty()) {

            int count = maplist.size();
            List<NewsItemShowCommonBean> list = new ArrayList<NewsItemShowCommonBean>();

            for (int i = 0; i < count; i++) {
                NewsItemShowCommonBean newBean = new NewsItemShowCommonBean();
                newBean.setId(maplist.get(i).get("id"));
                newBean.setN(maplist.get(i).get("name"));
                newBean.setAb(maplist.get(i).get("content"));
                newBean.setAu(maplist.get(i).get("news_person"));
                newBean.setRt(maplist.get(i).get("news_time"));
                newBean.setIc(maplist.get(i).get("image_url"));
                newBean.setUrl(maplist.get(i).get("news_url"));
                newBean.setTop(maplist.get(i).get("news_top"));
                list.add(newBean);
            }

            return list;

        } else {

            return null;
        }

    }

    /**
     * Reads the same columns as getNewsFromDB but into AdBean fields: name to adname, content to
     * adlocation, news_person to adorder, news_time to manageid, news_top to status and
     * news_common to createtime. Returns null when no row has the given save_type.
     */
    public List<AdBean> getAdFromDB(String type) {

        List<Map<String, String>> maplist = newsDao.listCache("save_type= ?", new String[]{type});
        if (maplist != null && !maplist.isEmpty()) {

            int count = maplist.size();
            List<AdBean> list = new ArrayList<AdBean>();

            for (int i = 0; i < count; i++) {
                AdBean newBean = new AdBean();
                newBean.setAid(maplist.get(i).get("id"));
                newBean.setAdname(maplist.get(i).get("name"));
                newBean.setAdlocation(maplist.get(i).get("content"));
                newBean.setAdorder(maplist.get(i).get("news_person"));
                newBean.setManageid(maplist.get(i).get("news_time"));
                newBean.setPictureurl(maplist.get(i).get("image_url"));
                newBean.setUrl(maplist.get(i).get("news_url"));
                newBean.setStatus(maplist.get(i).get("news_top"));
                newBean.setCreatetime(maplist.get(i).get("news_common"));

                list.add(newBean);
            }

            return list;

        } else {

            return null;
        }

    }
    
    /**
     * Reads a single row via viewCache and maps id, name, content and news_person to apkurl,
     * searchurl, notifylpturl and notifyurl. Returns null for no row or an empty map.
     */
    public WcmBasicData getBaseDataFromDB(String type) {

        Map<String, String> row = newsDao.viewCache("save_type= ?", new String[]{type});
        WcmBasicData data = null;
        if (row != null && !row.isEmpty()) {
            data = new WcmBasicData();
            data.setApkurl(row.get("id"));
            data.setSearchurl(row.get("name"));
            data.setNotifylpturl(row.get("content"));
            data.setNotifyurl(row.get("news_person"));

            return data;
        } else {

            return data;
        }

    }
    /**
     * Same mapping as getBaseDataFromDB; the two differ only in the type string callers pass.
     */
    public WcmBasicData getLunBoBaseDataFromDB(String type) {

        Map<String, String> row = newsDao.viewCache("save_type= ?", new String[]{type});
        WcmBasicData data = null;
        if (row != null && !row.isEmpty()) {
            data = new WcmBasicData();
            data.setApkurl(row.get("id"));
            data.setSearchurl(row.get("name"));
            data.setNotifylpturl(row.get("content"));
            data.setNotifyurl(row.get("news_person"));

            return data;
        } else {

            return data;
        }

    }

    public void clearAllData() {

        newsDao.clearFeedTable();

    }

    public void clearLikeData() {

        // The pattern has % on both sides, the SQL LIKE form that matches any save_type containing
        // myCountPage.
        newsDao.deleteLikeData("save_type", "%myCountPage%");

    }


    /**
     * Adds one row per bean through addCache, all tagged with type. Per-item results are not
     * checked. Rows already stored under type stay in place; deleteTableData removes them.
     */
    public void saveNewsToDB(List<NewsItemShowCommonBean> mList, String type) {



        for (int i = 0; i < mList.size(); i++) {

            NewsItemShowCommonBean commonBean = mList.get(i);
            newsDao.addCache(commonBean, type);

        }

    }


    public void saveAdToDB(List<AdBean> mList, String type) {



        for (int i = 0; i < mList.size(); i++) {

            AdBean adBean = mList.get(i);
            newsDao.addAdCache(adBean, type);

        }

    }
    
    public void saveBaseDataToDB(WcmBasicData bean, String type) {


            newsDao.addBaseDataCache(bean, type);

    }

}
