package com.landevik.wenjin.entity;

import java.util.List;

/**
 * 投票列表返回结果 {code, msg, data}
 */
public class BeautyResultBean {

	private List<BeautyListBean> data;// 投票列表

	public List<BeautyListBean> getBeaytyList() {
		return data;
	}
}
