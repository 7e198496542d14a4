package com.tencent.qcloud.tim.uikit.modules.entity.bean;

/**
 * One contact: toUid is the friend's phone, which is also the friend's IM and socket id.
 */
public class FriendUserBean {
    private String toUid;
    private String name;

    public String getToUid() {
        return toUid;
    }

    public String getName() {
        return name;
    }
}
