package com.landevik.wenjin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻评论列表 / 评论数返回 {code, data}
 */
public class HotCommentItemBean implements Serializable {

	private String code; // success / fail
	private List<HotCommentDataBean> data; // 评论列表

	public String getCode() {
		return code;
	}

	public List<HotCommentDataBean> getData() {
		return data;
	}
}
