/*
 * Response of the user-info request: a status code plus a UserInfoDataBean with the user's
 * details.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 获取个人信息返回实体 {code, data}
 */
public class UserInfoBean implements Serializable {

    private String code;

    private UserInfoDataBean data;

    public String getCode() {
        return code;
    }

    public UserInfoDataBean getData() {
        return data;
    }
}
