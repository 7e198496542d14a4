/*
 * Request carrying mobNo and queryKey. The constructor sets both, and plain getters and setters
 * read and replace them afterwards.
 */
package com.tencent.qcloud.tim.uikit.modules.entity.request;

public class ContactListReq {

    public ContactListReq(String mobNo, String queryKey) {
        this.mobNo = mobNo;
        this.queryKey = queryKey;
    }

    private String mobNo;
    private String queryKey;

    public String getMobNo() {
        return mobNo;
    }

    public void setMobNo(String mobNo) {
        this.mobNo = mobNo;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }
}
