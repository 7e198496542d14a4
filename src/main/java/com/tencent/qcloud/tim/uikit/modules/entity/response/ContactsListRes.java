/*
 * Response that adds a list of FriendUserBean entries to BaseResponse's fields; H5Util.getUserName
 * parses the cached contact JSON into it.
 */
package com.tencent.qcloud.tim.uikit.modules.entity.response;

import com.tencent.qcloud.tim.uikit.modules.entity.bean.FriendUserBean;

import java.util.List;

public class ContactsListRes extends BaseResponse {

    private List<FriendUserBean> list;

    public List<FriendUserBean> getList() {
        return list;
    }

    public void setList(List<FriendUserBean> list) {
        this.list = list;
    }
}
