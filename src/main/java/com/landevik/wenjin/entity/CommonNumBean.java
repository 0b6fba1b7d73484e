/*
 * One entry of a comment-count response, pairing a news item ID with its comment count as a
 * string.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 新闻评论数: news/getNewsComment.action 返回的 data 条目
 */
public class CommonNumBean implements Serializable {

	private String wcmnid;// 新闻条目ID
	private String commentnum;// 评论数

	public String getWcmnid() {
		return wcmnid;
	}

	public String getCommentnum() {
		return commentnum;
	}

	/**
	 * Lets the count be changed locally after parsing.
	 */
	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}
}
