/*
 * A subscribed column record, set through the constructor; toChannelShowBean turns it into a
 * channel holding only the column ID and name.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 我的订阅栏目
 */
public class MyColumn implements Serializable {

	private int id;// 订阅记录ID
	private long createtime;// 订阅时间
	private int columnId;// 栏目ID
	private int uid;// 用户ID
	private String columnName;// 栏目名称
	private int status;// 状态

	public MyColumn(int id, long createtime, int columnId, int uid, String columnName, int status) {
		this.id = id;
		this.createtime = createtime;
		this.columnId = columnId;
		this.uid = uid;
		this.columnName = columnName;
		this.status = status;
	}

	public int getColumnId() {
		return columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * 转回频道实体(只有栏目ID与名称)
	 */
	public ChannelShowBean toChannelShowBean() {
		// columnId becomes text, e.g. 12 becomes "12"; the other four channel fields are null.
		return new ChannelShowBean(String.valueOf(columnId), columnName, null, null, null, null);
	}
}
