/*
 * Holds one message row read from the message table: two int ids, a creation time as a long, and
 * title and content strings, filled through setters after the implicit no-arg constructor.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 查询消息表获取用户消息返回实体
 */
public class Message implements Serializable {
    private int mid; //消息表Id
    /**
     * Kept as a plain long with no unit conversion in this class; it stays 0 until setCreateTime
     * is called.
     */
    private long createTime;
    private int messageSystemId;
    private String title; //消息标题
    private String content; //消息内容

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMessageSystemId() {
        return messageSystemId;
    }

    public void setMessageSystemId(int messageSystemId) {
        this.messageSystemId = messageSystemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
