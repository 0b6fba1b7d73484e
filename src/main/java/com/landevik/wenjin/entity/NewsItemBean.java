/*
 * Carries one news item as eight String fields set by the constructor or by setters, and converts
 * itself to a NewsItemBeanN by turning the rt date string into a number. That conversion is the
 * only logic here; the rest is plain accessors and a toString for logging.
 */
package com.landevik.wenjin.entity;

import com.landevik.wenjin.util.TimeUtil;

import java.io.Serializable;
import java.text.ParseException;

public class NewsItemBean implements Serializable {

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
    /**
     * Not passed on by toNewsItemBeanN, so it is absent from the converted object.
     */
    private String top;

    /**
     * Parses rt with the yyyy-MM-dd pattern through TimeUtil.toMS. On a ParseException the stack
     * trace is printed and rts stays 0, so the result carries the string "0" instead of failing.
     * rts + "" turns the long into its decimal text. Arguments go out in the order n, id, time,
     * ab, au, ic, url, which differs from this class's field order, so check NewsItemBeanN's
     * constructor before reordering them.
     */
    public NewsItemBeanN toNewsItemBeanN() {
        long rts = 0;
        try {
            rts = TimeUtil.toMS(this.rt, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new NewsItemBeanN(this.n, this.id, rts + "", this.ab, this.au, this.ic, this.url);
    }

    public NewsItemBean(String id, String n, String ab, String au, String rt, String ic, String url, String top) {
        this.id = id;
        this.n = n;
        this.ab = ab;
        this.au = au;
        this.rt = rt;
        this.ic = ic;
        this.url = url;
        this.top = top;
    }

    public NewsItemBean() {
        super();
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
        // Output begins with the label IndexDataBean rather than this class name, so log searches
        // must use that label.
        return "IndexDataBean{" +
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
