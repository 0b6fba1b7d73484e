/*
 * Response of the my-favorites request: a status code and the list of favorite items.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏返回实体 {code, data}
 */
public class MineCollectBean implements Serializable {

    private String code;

    private List<MineCollectDataBean> data;

    public String getCode() {
        return code;
    }

    public List<MineCollectDataBean> getData() {
        return data;
    }
}
