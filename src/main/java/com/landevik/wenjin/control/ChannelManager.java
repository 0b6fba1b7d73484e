/*
 * Rebuilds channel lists and default news from XML files cached on disk, parsing each with
 * XmlParse into beans. Both methods return null rather than an empty list when nothing usable is
 * cached, so callers can tell that case apart.
 */
package com.landevik.wenjin.control;

import android.content.Context;

import com.landevik.wenjin.entity.ChannelShowBean;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.ui.SplashActivity;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.XmlParse;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取缓存的栏目文件
 */
public class ChannelManager {

    /**
     * MyColumnsService 缓存的城事、乐活、文化栏目文件
     */
    private static final String[] CHANNEL_FILES = {"city.xml", "happylife.xml", "culture.xml"};

    /**
     * @return 全部栏目, 没有缓存时为 null
     */
    public static List<ChannelShowBean> getAllChannelsInCache(Context context) {
        List<ChannelShowBean> all = new ArrayList<ChannelShowBean>();
        // Files are read in array order, so channels come out city first, then happylife, then
        // culture; a missing file is skipped.
        for (String fileName : CHANNEL_FILES) {
            String xml = FileUtilCache.readSpecifyFile(context, fileName);
            if (xml != null) {
                // Only elements named "c" become ChannelShowBean entries.
                all.addAll(new XmlParse().getXmlList(StringUtil.string2InputStream(xml), ChannelShowBean.class, "c"));
            }
        }
        // Even if some files exist, null is returned when they yield no channels at all.
        return all.isEmpty() ? null : all;
    }

    /**
     * @return 默认推送栏目的新闻, 没有缓存时为 null
     */
    public static List<NewsItemBean> getDefaultChannelsInCache(Context context) {
        String xml = FileUtilCache.readSpecifyFile(context, SplashActivity.DEFAULT_DATA);
        if (xml == null) {
            return null;
        }
        // News items are read from "d" elements of the default data file.
        return new XmlParse().getXmlList(StringUtil.string2InputStream(xml), NewsItemBean.class, "d");
    }
}
