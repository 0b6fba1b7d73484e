package com.landevik.wenjin.entity.beaucont;

import java.io.Serializable;

/**
 * 选美活动信息(随选手列表返回)
 */
public class PActivity implements Serializable {

}
