/*
 * Serializable push message with a title, a description and a string map of custom content. Helper
 * getters read fixed keys from that map. Each returns null when the map is absent or lacks the
 * key, so callers check for null before using the result.
 */
package com.landevik.wenjin.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class BDPushMessage implements Serializable {

    private String title;
    private String description;
    private Map<String, String> custom_content;

    // 自定义(CustomContent)字段
    public static final String K_MSG_TYPE = "type";// 非0即1
    public static final String K_USER_IDS = "userid";// 多个userid以","分隔
    public static final String K_KICK_USER_ID = "id";// 被踢用户ID
    public static final String K_KICK_TOKEN = "token";// 被踢用户token

    public static final String V_KICK_MSG = "0";// 被踢
    public static final String V_NORMAL_MSG = "1";// 正常新闻

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(Map<String, String> custom_content) {
        this.custom_content = custom_content;
    }

    /**
     * Splits the comma-separated userid value: "12,34" gives {"12", "34"}. String.split drops
     * trailing empty pieces, so "12,34," gives the same two. A null or empty value yields null,
     * not an empty array.
     */
    public String[] getUserIds() {
        String[] userIds = null;
        try {
            if (custom_content != null) {
                String strIds = custom_content.get(K_USER_IDS);
                if (!TextUtils.isEmpty(strIds))
                    userIds = strIds.split(",");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userIds;
    }

    /**
     * Returns the raw string, to be compared with V_KICK_MSG or V_NORMAL_MSG.
     */
    public String getMsgType() {

        String msgType = null;
        if (custom_content != null)
            msgType = custom_content.get(K_MSG_TYPE);

        return msgType;
    }

    public String getKickUserId() {
        String id = null;
        if (custom_content != null)
            id = custom_content.get(K_KICK_USER_ID);
        return id;
    }

    public String getKickToken() {
        String token = null;
        if (custom_content != null)
            token = custom_content.get(K_KICK_TOKEN);
        return token;
    }
}
