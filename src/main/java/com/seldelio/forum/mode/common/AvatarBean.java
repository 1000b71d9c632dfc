package com.seldelio.forum.mode.common;

/**
 * Avatar of a topic. Topics show the thumb size; accounts use PostRecordsListBean.Avatar.
 */
public class AvatarBean {

    private String thumb;

    public String getThumb() {
        return thumb;
    }
}
