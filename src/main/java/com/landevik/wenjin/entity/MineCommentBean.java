/*
 * Response of the my-comments request: a status code and the list of the user's comments.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的评论返回实体 {code, data}
 */
public class MineCommentBean implements Serializable {

    private String code;

    private List<MineCommentDataBean> data;

    public String getCode() {
        return code;
    }

    public List<MineCommentDataBean> getData() {
        return data;
    }
}
