/*
 * Extends MineCollectDataBean with five more String fields for one returned item, so one object
 * carries the inherited fields plus these. Values are stored as given, with no parsing or checks.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 资讯条目通用返回
 */
public class NewsItemBeanNReturn extends MineCollectDataBean implements Serializable {

    private String ifread; // 是否已读标识
    private String columnid; // 栏目ID
    private String uid;     //用户 ID
    private String shareurl;       //分享地址
    private String takecreatetime;          //收藏时间

    public NewsItemBeanNReturn() {
        super();
    }
    /**
     * Calls the superclass no-arg constructor implicitly, so inherited fields keep whatever that
     * constructor sets. Only the five fields declared here come from arguments, all Strings taken
     * in declaration order, so swapped arguments still compile.
     */
    public NewsItemBeanNReturn(String ifread, String columnid, String uid, String shareurl, String takecreatetime) {
        this.ifread = ifread;
        this.columnid = columnid;
        this.uid = uid;
        this.shareurl = shareurl;
        this.takecreatetime = takecreatetime;
    }

    public String getIfread() {
        return ifread;
    }

    public void setIfread(String ifread) {
        this.ifread = ifread;
    }

    public String getColumnid() {
        return columnid;
    }

    public void setColumnid(String columnid) {
        this.columnid = columnid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getTakecreatetime() {
        return takecreatetime;
    }

    public void setTakecreatetime(String takecreatetime) {
        this.takecreatetime = takecreatetime;
    }

    @Override
    public String toString() {
        // Prints only the five fields declared here and does not call super.toString(), so
        // inherited values never appear in this output.
        return "NewsItemBeanNReturn{" +
                "ifread='" + ifread + '\'' +
                ", columnid='" + columnid + '\'' +
                ", uid='" + uid + '\'' +
                ", shareurl='" + shareurl + '\'' +
                ", takecreatetime='" + takecreatetime + '\'' +
                '}';
    }
}
