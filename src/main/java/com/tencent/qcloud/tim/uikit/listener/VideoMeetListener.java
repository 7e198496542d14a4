/*
 * Callback asked to send a video meeting message; takes no arguments.
 */
package com.tencent.qcloud.tim.uikit.listener;

public interface VideoMeetListener {
    //发送视频会议消息
    void sendVideoMeetMsg();
}
