/*
 * Request class for a video meeting url; it declares no fields.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base.req;

public class VideoMeetUrlReq {
}
