/*
 * One of the user's own comments: its ID, the news it belongs to by local and WCM ID, that news
 * item's url and title, and the comment's text, nickname and time. Read-only after parsing.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 我的评论条目
 */
public class MineCommentDataBean implements Serializable {

    private String nid;      //评论ID
    private String newsId;   //新闻本地ID
    private String wcmnid;   //新闻WCM ID
    private String url;      //新闻地址
    private String title;    //新闻标题
    private String content;  //评论内容
    private String nickName; //评论人昵称
    private String time;     //评论时间

    public String getNid() {
        return nid;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getWcmnid() {
        return wcmnid;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTime() {
        return time;
    }
}
