/*
 * Holds one item for display as eight String fields with the same names and constructor order as
 * NewsItemBean, but without its conversion method. No field is parsed or checked, so rt and the
 * rest stay exactly as supplied.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 显示条目通用Bean
 */
public class NewsItemShowCommonBean implements Serializable {

    /**
     * 条目 ID
     */
    private String id;
    /**
     * 条目名称
     */
    private String n;
    /**
     * 条目摘要
     */
    private String ab;
    /**
     * 作者
     */
    private String au;
    /**
     * 发表时间
     */
    private String rt;

    /**
     * 图像或图像集
     */
    private String ic;
    /**
     * 条目 URL
     */
    private String url;
    private String top;

    /**
     * Leaves every field null, for code that builds the object empty and fills it by setters.
     */
    public NewsItemShowCommonBean(){
        super();
    }

    /**
     * All arguments are Strings that map positionally to fields in declared order, so swapped
     * arguments compile silently. Keep the order id, n, ab, au, rt, ic, url, top when calling.
     */
    public NewsItemShowCommonBean(String id, String n, String ab, String au, String rt, String ic, String url, String top) {
        this.id = id;
        this.n = n;
        this.ab = ab;
        this.au = au;
        this.rt = rt;
        this.ic = ic;
        this.url = url;
        this.top = top;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getAb() {
        return ab;
    }

    public void setAb(String ab) {
        this.ab = ab;
    }

    public String getAu() {
        return au;
    }

    public void setAu(String au) {
        this.au = au;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    @Override
    public String toString() {
        // Lists all eight fields in declaration order with each value quoted, so a null field
        // shows as 'null'.
        return "NewsItemShowCommonBean{" +
                "id='" + id + '\'' +
                ", n='" + n + '\'' +
                ", ab='" + ab + '\'' +
                ", au='" + au + '\'' +
                ", rt='" + rt + '\'' +
                ", ic='" + ic + '\'' +
                ", url='" + url + '\'' +
                ", top='" + top + '\'' +
                '}';
    }
}
