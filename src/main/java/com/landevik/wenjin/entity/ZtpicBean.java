package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 图组中的一张图片(图组 XML 中 as 下的 a 元素)
 */
public class ZtpicBean implements Serializable {

	private String picUrl; // 图片地址
	private String picTitle; // 图片标题
	private String picDesc; // 图片说明

	public String getPicUrl() {
		return picUrl;
	}

	public String getPicTitle() {
		return picTitle;
	}

	public String getPicDesc() {
		return picDesc;
	}
}
