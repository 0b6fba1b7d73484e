/*
 * One news comment as parsed from a comment-list response; in a comment-count query only
 * commentnum is filled. All values, counts included, are strings. The praise and tread counts and
 * praiseType have setters, so a shown comment can be updated after the reader rates it without
 * reloading the list.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 新闻评论(评论列表的一条; 评论数查询时只有 commentnum)
 */
public class HotCommentDataBean implements Serializable {

	private String nid; // 评论ID
	private String newsId; // 新闻本地ID
	private String content; // 评论内容
	private String howLong; // 评论时间距今
	private String nickName; // 评论人昵称
	private String headPortrait; // 评论人头像
	private String praiseNum; // 赞数
	private String treadNum; // 踩数
	private String praiseType; // 当前读者: 0 已赞, 1 已踩, 其它 未评价
	private String commentnum; // 新闻评论数

	public String getNid() {
		return nid;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getContent() {
		return content;
	}

	public String getHowLong() {
		return howLong;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getTreadNum() {
		return treadNum;
	}

	public void setTreadNum(String treadNum) {
		this.treadNum = treadNum;
	}

	public String getPraiseType() {
		return praiseType;
	}

	/**
	 * Values follow the field's codes: "0" already praised, "1" already trodden, anything else not
	 * rated.
	 */
	public void setPraiseType(String praiseType) {
		this.praiseType = praiseType;
	}

	public String getCommentnum() {
		return commentnum;
	}
}
