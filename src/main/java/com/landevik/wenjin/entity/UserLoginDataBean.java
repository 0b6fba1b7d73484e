/*
 * Extends the user info with the login token and its expiry time, kept as a long.
 */
package com.landevik.wenjin.entity;

/**
 * 登录用户的信息, 外加令牌和令牌的到期时间(毫秒)
 */
public class UserLoginDataBean extends UserInfoDataBean {

    private String token;

    private long expire;

    public String getToken() {
        return token;
    }

    public long getExpire() {
        return expire;
    }
}
