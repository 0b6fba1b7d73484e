/*
 * Login response: code, message, and the logged-in user's data with token as a UserLoginDataBean.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 登录接口的返回: code, msg 和登录用户的信息
 */
public class UserLoginBean implements Serializable {

    private String code;

    private String msg;

    private UserLoginDataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserLoginDataBean getData() {
        return data;
    }
}
