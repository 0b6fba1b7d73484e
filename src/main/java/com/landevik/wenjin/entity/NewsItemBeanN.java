/*
 * Upload form of a news item for subscription: fields are set once in the constructor and have no
 * getters, since Gson reads the private fields by name when serializing.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 上传订阅新闻用的条目(ownColumn/addOwnTakeNews.action 的 take 参数, Gson 序列化)
 */
public class NewsItemBeanN implements Serializable {

	private String title;// 标题
	private String wcmnid;// 条目ID
	private String publishTime;// 发表时间(毫秒)
	private String digest;// 摘要
	private String author;// 作者
	private String picture;// 图片地址
	private String url;// 条目URL

	/**
	 * Seven strings in order title, wcmnid, publishTime, digest, author, picture, url; each field
	 * name becomes a JSON key.
	 */
	public NewsItemBeanN(String title, String wcmnid, String publishTime, String digest, String author,
			String picture, String url) {
		this.title = title;
		this.wcmnid = wcmnid;
		this.publishTime = publishTime;
		this.digest = digest;
		this.author = author;
		this.picture = picture;
		this.url = url;
	}
}
