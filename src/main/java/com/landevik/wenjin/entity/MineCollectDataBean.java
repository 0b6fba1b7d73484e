/*
 * One favorite item: nid identifies the favorite record for cancelling, wcmnid the news item, and
 * url, title, digest and picture serve display. All fields but nid have setters, so nid stays as
 * parsed.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 我的收藏条目
 */
public class MineCollectDataBean implements Serializable {

    private String nid;     //新闻本地ID(取消收藏用)
    private String wcmnid;  //新闻WCM ID
    private String url;     //新闻地址
    private String title;   //标题
    private String digest;  //摘要
    private String picture; //图片地址

    public String getNid() {
        return nid;
    }

    public String getWcmnid() {
        return wcmnid;
    }

    public void setWcmnid(String wcmnid) {
        this.wcmnid = wcmnid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
