/*
 * Request body for a notice: content, a type defaulting to "1", the creator's phone copied from
 * H5Util when the object is built (so it must be set first), and an initially empty recipient
 * list.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base.req;

import com.tencent.qcloud.tim.uikit.utils.H5Util;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeInfoReq implements Serializable {
    public String content;//内容
    public String type ="1";//类型
    public String createUser = H5Util.getmCurUserPhone();//创建人
    public ArrayList<String> noticeUserIdList = new ArrayList<>();//被通知人集合
}
