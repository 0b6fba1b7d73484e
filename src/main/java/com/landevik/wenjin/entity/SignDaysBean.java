package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 返回 {code, data} , data 为字符串(签到天数、新闻本地ID)
 */
public class SignDaysBean implements Serializable {

	private String code; // success / fail
	private String data; // 数据

	public String getCode() {
		return code;
	}

	public String getData() {
		return data;
	}
}
