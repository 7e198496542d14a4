/*
 * Response for a video meeting url request, carrying a code string, a message and the url.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base.res;

import java.io.Serializable;

public class VideoMeetUrlRes implements Serializable {

    /**
     * code : 0
     * msg : success
     */

    public String code;
    public String msg;
    public String url;
}
