/*
 * One life-service entry: display name, icon address and page URL, read-only after parsing.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 生活服务条目
 */
public class LifeServer implements Serializable {

    private String name;  //服务名称
    private String image; //图标地址
    private String url;   //服务页面地址

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
