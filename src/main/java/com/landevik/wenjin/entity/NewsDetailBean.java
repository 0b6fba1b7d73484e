package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 新闻详情(文章 XML, 图组 XML 的文章部分)
 */
public class NewsDetailBean implements Serializable {

	private String contenttype; // 内容类型: 0 文字新闻, 1 网页新闻
	private String newsTitle; // 标题
	private String newsSource; // 来源
	private String newsTime; // 发布时间 yyyy年MM月dd日
	private String newsDigest; // 摘要
	private String newsImgUrl; // 新闻图片
	private String newsContent; // 正文
	private String contenturl; // 网页新闻的页面 ./xxx.html, 相对文章所在目录
	private String newsShareUrl; // 分享页面 ./xxx.html, 相对文章所在目录
	private String columnId; // 栏目ID

	public String getContenttype() {
		return contenttype;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public String getNewsSource() {
		return newsSource;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public String getNewsDigest() {
		return newsDigest;
	}

	public String getNewsImgUrl() {
		return newsImgUrl;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public String getContenturl() {
		return contenturl;
	}

	public String getNewsShareUrl() {
		return newsShareUrl;
	}

	public String getColumnId() {
		return columnId;
	}
}
