package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 视图频道条目(视图列表页中声明, 尚无字段被使用)
 */
public class StViewBean implements Serializable {
}
