/*
 * Response for a notice request, holding a code string and a message.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base.res;

import java.io.Serializable;

public class NoticeInfoRes implements Serializable {
    /**
     * code : 0
     * msg : success
     */

    public String code;
    public String msg;
}
